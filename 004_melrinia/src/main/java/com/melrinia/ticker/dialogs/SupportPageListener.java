/*
 * Opens the client_su.html page through the shared Browser instance when the toolbar button is
 * pressed.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.Browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SupportPageListener implements ActionListener {

    SupportPageListener(TickerDialog dialog) {
    }

    public final void actionPerformed(ActionEvent e) {
        Browser browser = Browser.getInstance();
        browser.showPage("client_su.html");
    }
}
