/*
 * Event-thread task that logs to stderr and reinstalls the application's look and feel.
 */
package com.melrinia.ticker;

final class LookAndFeelRestorer
	implements Runnable
{
	LookAndFeelRestorer(LookAndFeelListener listener)
	{
	}
	
	public final void run()
	{
		System.err.println("restore melrinia l&f");
		TickerApplication.setupLookAndFeel();
	}
}
