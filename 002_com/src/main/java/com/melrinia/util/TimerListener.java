/*
 * Callback for Timer; it runs on the timer's thread while holding the timer's lock.
 */
package com.melrinia.util;

import java.util.EventListener;

public interface TimerListener extends EventListener
{
	public void timerFired(TimerEvent event);
}
