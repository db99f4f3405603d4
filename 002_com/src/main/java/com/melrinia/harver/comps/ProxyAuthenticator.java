/*
 * Wraps ProxyDialog: construction builds the dialog and optionally pre-fills it, and
 * getPasswordAuthentication shows it and returns the entered credentials, or null on cancel.
 */
package com.melrinia.harver.comps;

import com.melrinia.swing.GuiHelper;

import java.awt.Frame;

public class ProxyAuthenticator {

    ProxyDialog dialog;

    public ProxyAuthenticator(Frame frame) {
        // A null authentication leaves the form empty.
        this(frame, null);
    }

    public ProxyAuthenticator(Frame frame, PasswordAuthentication authentication) {
        dialog = new ProxyDialog(frame);
        dialog.setAuthInfo(authentication);
    }

    public PasswordAuthentication getPasswordAuthentication() {
        GuiHelper.centerWindow(dialog);
        dialog.show();
        return dialog.getAuthInfo();
    }
}
