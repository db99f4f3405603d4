/*
 * Rechecks the login frame's OK button on every insert, removal or attribute change in the
 * password document, so the button follows the six-character rule while the user types.
 */
package com.melrinia.ticker.dialogs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class PasswordDocumentListener implements DocumentListener {

    private LoginFrame frame;

    PasswordDocumentListener(LoginFrame frame) {
        this.frame = frame;
    }

    public final void insertUpdate(DocumentEvent e) {
        frame.updateOkButton();
    }

    public final void removeUpdate(DocumentEvent e) {
        frame.updateOkButton();
    }

    public final void changedUpdate(DocumentEvent e) {
        frame.updateOkButton();
    }
}
