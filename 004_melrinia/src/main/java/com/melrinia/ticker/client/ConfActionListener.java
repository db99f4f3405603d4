/*
 * Opens the ticker's settings dialog through showSettings each time the bound tray menu item is
 * chosen.
 */
package com.melrinia.ticker.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfActionListener implements ActionListener {
    private ClientTicker	ticker;
    
    ConfActionListener(ClientTicker instance)
    {
    	ticker = instance;
    }
    
    public final void actionPerformed(ActionEvent _e) {
        ticker.showSettings();
    }
}
