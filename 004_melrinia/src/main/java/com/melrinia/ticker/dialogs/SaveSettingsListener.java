/*
 * Saves the settings dialog's values when OK is pressed. It reads the map from GeneralPanel and
 * rejects a missing refresh period, then writes showBallon and refreshPeriod into the current
 * configuration's params. Next it saves and reloads the current user's profile, restarts the
 * application and its refresh timer, and closes the dialog.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.User;
import com.melrinia.ticker.net.ServiceTickerException;
import com.melrinia.ticker.net.TransportException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JOptionPane;

/** Действие сохранения настроек тикера. */
final class SaveSettingsListener implements ActionListener {
    /** Родительское окно настроек */
    private SettingsDialog dialog;

    SaveSettingsListener(SettingsDialog settingsDialog) {
        this.dialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent event) {
        HashMap settings = dialog.settingsPanel.collectSettings();

        String bb = (String) settings.get("showBallon");
        String rp = (String) settings.get("refreshPeriod");
        // Only "", "0", "00" and "000" are rejected, so "005" passes, and so does "0000". On
        // rejection the dialog stays open and nothing is written.
        if (rp.length()==0 ||
                rp.equals("0")||
                        rp.equals("00")||
                                rp.equals("000"))
        {
            String message = dialog.bundle.getString("refreshPeriodMissing");
            String title = dialog.bundle.getString("errorTitle");
            MessageDialog.showDialog(dialog, title, message,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        SettingsStorage storage = SettingsStorage.getInstance();
        ConfigData profile = storage.getCurrent();
        XmlElement users = profile.getUsers();
        XmlElement params = users.select("params");

        // Both params are found by their NAME attribute, and each gets its VALUE replaced with the
        // new string.
        XmlElement bbSetting = params.select("param[@NAME=showBallon]");
        XmlElement rpSetting = params.select("param[@NAME=refreshPeriod]");
        bbSetting.put("VALUE", bb);
        rpSetting.put("VALUE", rp);

        TickerApplication application = TickerApplication.getInstance();
        User user = application.getCurrentUser();
        // The profile is saved for the current user and then loaded back, both before the
        // application restarts.
        storage.saveProfile(user);
        storage.loadProfile(user);
        application = TickerApplication.getInstance();
        // A TransportException goes to TickerApplication.configure, and a ServiceTickerException
        // is shown with the bundle's error title; after either one, execution still reaches
        // startRefreshTimer and dispose.
        try {
            application.start();
        } catch (TransportException te) {
            TickerApplication.configure(te);
        } catch (ServiceTickerException se) {
            String message = se.getMessage();
            String title = (dialog.bundle).getString("errorTitle");
            MessageDialog.showDialog(null, title, message,
                    JOptionPane.ERROR_MESSAGE);
        }
        application.startRefreshTimer();
        dialog.dispose();
    }
}
