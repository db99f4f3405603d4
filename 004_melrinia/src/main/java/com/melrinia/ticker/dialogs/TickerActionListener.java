/*
 * Tray action that opens the settings dialog. It casts the application singleton to ClientTicker
 * and calls showSettings.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.client.ClientTicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TickerActionListener implements ActionListener {
    public final void actionPerformed(ActionEvent event)
    {
        ClientTicker ticker = (ClientTicker)TickerApplication.getInstance();
        ticker.showSettings();
    }
}
