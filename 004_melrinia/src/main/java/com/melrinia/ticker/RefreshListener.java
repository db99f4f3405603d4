/*
 * Action listener that toggles the tray icon of the application's monitor on each event.
 * TickerApplication attaches it to its one-second tick timer.
 */
package com.melrinia.ticker;

import com.melrinia.ticker.dialogs.TrayIconHolder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener
{
	private TickerApplication application;

	RefreshListener(TickerApplication application)
	{
		this.application = application;
	}

	public final void actionPerformed(ActionEvent e)
	{
		TrayIconHolder holder = this.application.getMonitor();
		holder.toggleIcon();
	}
}
