/*
 * Each time the menu item fires, shows a registration dialog that was built once, with a null
 * owner, when the listener was created. The ticker argument is ignored.
 */
package com.melrinia.ticker.client;

import com.melrinia.ticker.dialogs.RegisterDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChangePasswordListener implements ActionListener {
	
    private RegisterDialog registerDialog = new RegisterDialog(null);
    	
    ChangePasswordListener(ClientTicker instance)
    {
    	
    }
    
    public final void actionPerformed(ActionEvent _e) {
    	registerDialog.showDialog();
    }
}
