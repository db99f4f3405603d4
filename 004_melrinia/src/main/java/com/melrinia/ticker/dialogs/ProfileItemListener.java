/*
 * Reacts only to newly selected login profiles and ignores deselection events. Picking the
 * new-user entry makes the password read-only, clears it and enables OK, so OK leads to
 * registration. Any other profile makes the password editable again.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.User;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProfileItemListener implements ItemListener {

    private LoginFrame frame;

    ProfileItemListener(LoginFrame frame) {
        this.frame = frame;
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        Object item = e.getItem();
        boolean newProfile = User.NEW_USER == item;
        frame.passwordField.setEditable(!newProfile);
        if (newProfile) {
            frame.passwordField.setText("");
            frame.okButton.setEnabled(true);
        }
    }
}
