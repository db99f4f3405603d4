/*
 * A modal AWT dialog that collects a one-time password, with subclasses supplying the input pane
 * and reading the password back. Connect with a non-empty password stores an
 * ExtendedAuthentication built from the OTP type and password, then closes. Cancel sets the result
 * to null, and closing the window leaves it as it is. The caller reads getAuthInfo after the modal
 * dialog returns. sendAuthSms asks the server on a background thread to send the SMS code for a
 * session.
 */
package com.melrinia.harver.comps;

import com.melrinia.awtx.XTheme;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.service.Request;
import com.melrinia.service.TransportEngine;
import com.melrinia.swing.GuiHelper;
import com.melrinia.swing.border.EncloseBorder;
import com.melrinia.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class ExtendedAuthDialog extends Dialog {
    /**
     * Shared across all instances; the "pd" bundle is added to it before any text lookup.
     */
    static ResourceManager rm = ResourceManager.getManager();
    protected String sessionId = null;
    protected String otpType = null;
    private ExtendedAuthentication authInfo;

    public ExtendedAuthDialog(Frame parent, String otpType, String sessionId) {
        super(parent, true);

        this.otpType = otpType;
        this.sessionId = sessionId;
        // The bundle has to be loaded before the title and button texts are read. makePane runs
        // from this constructor, so subclass field initializers have not yet run when it executes.
        setExtendedAuthDialogResourceBundle();
        setTitle(rm.getString("title"));
        setLayout(new BorderLayout());
        add(makePane(), "Center");
        add(makeButts(), "South");
        setBackground(XTheme.getTheme().getControl());
        pack();
        addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        closeDialog();
                    }
                }
        );

    }


    protected abstract JPanel makePane();
    protected abstract char[] getPassword();

    protected JPanel makeButts() {
        JPanel pane = new JPanel();
        EncloseBorder border = new EncloseBorder();
        border.setEnclose(1);

        pane.setBorder(border);

        pane.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton button1 = new JButton(rm.getString(
                "connect"));
        JButton button2 = new JButton(rm.getString(
                "cancel"));

        button1.addActionListener(new AuthenticationListener());
        button2.addActionListener(new CancelListener());

        pane.add(button1);
        pane.add(button2);

        return pane;
    }

    protected String getOtpType() {
        return otpType;
    }

    protected void closeDialog() {
        setVisible(false);
        dispose();
    }

    public ExtendedAuthentication getAuthInfo() {
        return authInfo;
    }

    /**
     * Runs on its own thread so the dialog stays responsive; the request is SEND_EXT_AUTH_SMS with
     * parameter ESID set to the session id, and any failure is printed and shown as an alarm.
     */
    protected void sendAuthSms(final String sessionId) {
        // create thread to send data
        new Thread() {
            public void run() {
                try {
                    TransportEngine.getInstance().doSyncRequest(
                            new Request(null, "SEND_EXT_AUTH_SMS", new String[]{"ESID", sessionId}, null));
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    GuiHelper.showAlarmDialog(rm.getString("sendSmsError"));
                }
            }
        }.start();
    }

    class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            authInfo = null;
            closeDialog();
        }
    }

    class AuthenticationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            char password[] = getPassword();

            // A null or empty password shows an alarm and keeps the dialog open, leaving authInfo
            // unchanged.
            if (password == null || password.length == 0) {
                rm.getString(
                        "error");
                rm.getString(
                        "emptyPassword");
                GuiHelper.showAlarmDialog(rm.getString("emptyPassword"));
                return;
            }

            // The password array is stored as returned by getPassword.
            authInfo = new ExtendedAuthentication(getOtpType(), password);
            closeDialog();
        }
    }


    /**
     * Loads the locale's bundle under key "pd".
     */
    static void setExtendedAuthDialogResourceBundle() {
        // get current locale
        String locale = DocumentBrowser.getInstance().getCurrentLocale();
        rm.addBundle("pd", ProxyDialog.class.getResourceAsStream(
                "rc/ExtendedAuthDialog_" + locale + ".properties"));
    }
}
