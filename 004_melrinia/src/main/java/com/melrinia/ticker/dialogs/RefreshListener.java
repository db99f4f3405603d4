/*
 * Restarts the ticker application when refresh is pressed. A transport failure is handed to
 * TickerApplication.configure. A ticker service failure is shown in a message dialog titled from
 * the RefreshAction bundle.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.net.ServiceTickerException;
import com.melrinia.ticker.net.TransportException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class RefreshListener implements ActionListener {

    /**
     * The package name turns this into com/melrinia/ticker/dialogs/rc/RefreshAction.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(
            RefreshListener.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/RefreshAction");

    public void actionPerformed(ActionEvent evt) {

        TickerApplication application = TickerApplication.getInstance();

        try {
            application.start();
        } catch (TransportException e) {
            TickerApplication.configure(e);
        } catch (ServiceTickerException e) {
            // The exception's own message becomes the dialog text.
            String message = e.getMessage();
            String title = bundle.getString("errorTitle");
            int type = 0;
            MessageDialog.showDialog(null, title, message, type);
        }
    }
}
