/*
 * Runs a daemon thread at minimum priority that sleeps for interval milliseconds, then calls
 * listener.timerFired with a TimerEvent carrying the interval, repeating until interrupted. The
 * single-argument constructor leaves the thread unstarted and the interval zero.
 */
package com.melrinia.security.token;

public final class Timer extends Thread {

	long time;

	// Interval in millisecond between events
	long interval = 0;

	// This is an object to whom we are reporting time ticks
	TimerListener listener;
	private boolean interrupt;

	public Timer(TimerListener listener) {
		this(listener, 0, false);
	}

	public Timer(TimerListener listener, long interval) {
		this(listener, interval, true);
	}

	public Timer(TimerListener listener, long interval, boolean start) {
		this.listener = listener;
		this.interval = interval;
		this.interrupt = false;
		this.time = System.currentTimeMillis();
		this.setName(this.getClass().toString());
		this.setDaemon(true);
		this.setPriority(Thread.MIN_PRIORITY);

		if (start) {
			start();
		}
	}

	public final long getInterval() {
		return this.interval;
	}

	/**
	 * A new value takes effect from the next sleep; a sleep already under way keeps its old
	 * length.
	 */
	public final void setInterval(long interval) {
		this.interval = interval;
	}

	@Override
	public final void interrupt() {
		super.interrupt();

		// The flag also stops the loop when an interrupt arrives while the listener is running,
		// where no InterruptedException is raised.
		this.interrupt = true;
	}

	@Override
	public final void run() {

		while (!this.interrupt) {
			try {
				Thread.sleep(this.interval);

				listener.timerFired(new TimerEvent(this, this.interval));

			} catch (InterruptedException e) {

				this.interrupt = true;
				break;
			}
		}

	}
}
