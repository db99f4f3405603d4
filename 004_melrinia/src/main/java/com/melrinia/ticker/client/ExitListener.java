/*
 * When the exit menu item fires, writes the main window's width and height into the user's params,
 * saves the profile, and then exits the application.
 */
package com.melrinia.ticker.client;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitListener implements ActionListener {
    
    private ClientTicker	ticker;
    
    ExitListener(ClientTicker instance)
    {
    	ticker = instance;
    }
    
    public final void actionPerformed(ActionEvent _e) {
       	
        // Skipped when no dialog was ever created, so exiting before the first start saves
        // nothing.
        if (ticker.mainWindow != null)
        {
            Integer width =
            	new Integer(ticker.mainWindow.getWidth());
            
            Integer height = 
            	new Integer(ticker.mainWindow.getHeight());
        	
            SettingsStorage storage = SettingsStorage.getInstance();

            ConfigData data = storage.getCurrent();
            XmlElement set = data.getUsers();
            
            XmlElement params = set.find("params");
            
    		// Only DWIDTH and DHEIGHT params that already exist are updated. Missing ones are not
    		// created, yet the profile is saved anyway.
    		if (params != null) {
    			XmlElement param = params.find("param[@NAME=DWIDTH]");
    			if (param != null)
    				param.setAttribute("VALUE", width.toString());

    			param = params.find("param[@NAME=DHEIGHT]");
    			if (param != null)
    				param.setAttribute("VALUE", height.toString());
    		}
    		
            storage.saveProfile(TickerApplication.getInstance().getCurrentUser());
        }
    	
        // Runs whether or not the size was stored.
        TickerApplication.exit();
    }
}
