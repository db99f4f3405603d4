/*
 * Callback a Timer calls on its own thread after each interval.
 */
package com.melrinia.security.token;

import java.util.EventListener;

public interface TimerListener extends EventListener {
	void timerFired(TimerEvent event);
}
