/*
 * Runtime exception whose message is the ApplicationMessages bundle entry for the error's numeric
 * code, followed by the error's suffix; it can also show itself in a MessageDialog.
 */
package com.melrinia.security;

import com.melrinia.awtx.MessageDialog;

import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

public final class LocalizedSecurityException extends RuntimeException {
    private Locale locale = null;
    private SecurityErrorCode error = null;

    public LocalizedSecurityException(SecurityErrorCode error) {
        this.error = error;
    }

    @Override
    public final String getMessage() {
        return this.lookupMessage(this.error.getCode()) + this.error.getSuffix();
    }

    /**
     * Uses the default locale; a missing bundle or key throws MissingResourceException. For
     * example, code 42 reads the entry under key "42".
     */
    private String lookupMessage(int code) {
        return ResourceBundle.getBundle("com.melrinia.security.ApplicationMessages").getString(String.valueOf(code));
    }

    public final void showErrorDialog(Component parent) {
        // Passes the bundle text under key 100 together with the full message from getMessage.
        MessageDialog.showDialog(parent, this.lookupMessage(100), this.getMessage(), 0);
    }
}
