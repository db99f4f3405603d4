/*
 * Runs a low-priority daemon thread that waits interval milliseconds in a loop and calls the
 * listener's timerFired with a new TimerEvent after each wait. The one-argument constructor does
 * not start the thread.
 */
package com.melrinia.util;

public final class Timer extends Thread
{
	long time;
	long interval = 0;
	TimerListener listener;

	public Timer(TimerListener l)
	{
		this(l, 0, false);
	}

	public Timer(TimerListener l, long interval)
	{
		this(l, interval, true);
	}

	public Timer(TimerListener l, long interval , boolean start)
	{
		listener = l;
		this.interval = interval;
		time = System.currentTimeMillis ();

		setName(getClass().toString());
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);

		if ( start )
			start();
	}

	public long getInterval()
	{
		return interval;
	}

	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	public void run()
	{
		boolean interrupted = false;

		while ( !interrupted )
		{
			synchronized ( this )
			{
				try
				{
					// An interval of 0 waits until notify is called on this timer. An interrupt
					// fires the listener once more and then ends the loop.
					wait(interval);
				}
				catch (InterruptedException e)
				{
					interrupted = true;
				}

				listener.timerFired(new TimerEvent(this, interval));
			}
		}
	}
}
