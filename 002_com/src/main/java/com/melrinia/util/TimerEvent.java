/*
 * Carries the firing Timer as its source, together with the interval in milliseconds it waited.
 */
package com.melrinia.util;

import java.util.EventObject;

public class TimerEvent extends EventObject
{
	protected long ms;

	TimerEvent(Timer source, long ms)
	{
		super(source);
		this.ms = ms;
	}

	public Timer getTimer()
	{
		return (Timer) source;
	}

	public long getMilliseconds()
	{
		return ms;
	}
}
