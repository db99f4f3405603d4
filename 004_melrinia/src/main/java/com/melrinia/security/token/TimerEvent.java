package com.melrinia.security.token;

import java.util.EventObject;

public class TimerEvent extends EventObject {

	private static final long serialVersionUID = 8050618054028621562L;
    /**
     * The interval of the timer at the tick, not the time elapsed.
     */
    protected long ms;

	/**
	 * Creates a new instance of TimerEvent
	 * @param source	Source of the event, in our case Timer object
	 * @param ms		timer interval in milliseconds
	 */
	TimerEvent(Timer source, long ms) {
		super(source);
        this.ms = ms;
	}

	/**
	 * returns Timer object - the source of this event
	 */
	public Timer getTimer() {
		return (Timer)this.source;
	}

	/**
	 * timer interval in milliseconds
	 */
	public long getMilliseconds() {
		return ms;
	}
}
