/*
 * Shows the localized help text from the login frame's resource bundle in a question-type message
 * box titled with the help button's label.
 */
package com.melrinia.ticker.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class HelpListener implements ActionListener {

    private LoginFrame frame;

    HelpListener(LoginFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        String message = frame.bundle.getString("helpMessage");
        JOptionPane.showMessageDialog(frame, message, frame.bundle.getString("helpButton"), JOptionPane.QUESTION_MESSAGE);
    }
}
