/*
 * When its menu item fires, opens the page client_su.html through the shared Browser. The ticker
 * passed to the constructor is not kept.
 */
package com.melrinia.ticker.client;

import com.melrinia.ticker.Browser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartIbankListener implements ActionListener
{
    StartIbankListener(ClientTicker instance)
    {
    	
    }
    
    public final void actionPerformed(ActionEvent _e) 
    {
        Browser browser = Browser.getInstance();
        browser.showPage("client_su.html");
    }
}
