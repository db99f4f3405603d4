/*
 * Picks one of three authentication dialogs from the OTP type code, shows it, and returns the
 * ExtendedAuthentication the dialog reports once setVisible returns.
 */
package com.melrinia.harver.comps;

import com.melrinia.swing.GuiHelper;

import java.awt.Frame;

public class ExtendedAuthenticator {

    ExtendedAuthDialog dialog;

    public ExtendedAuthenticator(Frame frame, String otpType, String sessionId) {
        // "V" selects the OTP-only dialog, "S" the SMS-only dialog, and "VS" the combined dialog
        // where the user chooses either.
        if ("V".equals(otpType)) {
            dialog = new OtpAuthDialog(frame, otpType, sessionId);
        } else if ("S".equals(otpType)) {
            dialog = new SmsAuthDialog(frame, otpType, sessionId);
        } else if ("VS".equals(otpType)) {
            dialog = new OtpSmsAuthDialog(frame, otpType, sessionId);
        }
    }

    public ExtendedAuthentication getExtendedAuthentication() {
        // The dialog is centred before it is shown, so it appears over the screen centre.
        GuiHelper.centerWindow(dialog);
        dialog.setVisible(true);
        return dialog.getAuthInfo();
    }
}
