/*
 * Handles OK and Enter on the login frame. If the new-user entry is chosen, it hides the frame,
 * runs registration, then reloads profiles and selects the new one. Otherwise a password of at
 * least six characters triggers the frame's OK listener.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.ticker.User;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginActionListener2 implements ActionListener {

    private LoginFrame frame;

    LoginActionListener2(LoginFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        Object profileItem = frame.profileCombo.getSelectedItem();
        // This is an identity check: the new-user entry is the single User.NEW_USER object that
        // reloadProfiles appends.
        if (User.NEW_USER == profileItem) {
            frame.setVisible(false);
            RegisterDialog2 dialog = new RegisterDialog2(frame);
            String uid = dialog.showDialog();
            // A null uid means registration produced no profile; the frame is still refreshed and
            // shown again.
            if (uid != null) {
                frame.reloadProfiles();
                User newUser = frame.profileModel.findItem(uid);
                if (newUser != null) {
                    frame.profileCombo.setSelectedItem(newUser);
                }
            }
            frame.updateOkButton();
            frame.setVisible(true);
            return;
        }
        // If setOkListener was never called, the action is ignored.
        if (frame.okListener == null) {
            return;
        }
        String password = frame.passwordField.getText();
        if (LoginFrame.isPasswordValid(password)) {
            frame.okListener.actionPerformed(e);
        }
    }
}
