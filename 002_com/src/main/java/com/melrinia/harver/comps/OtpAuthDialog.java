/*
 * Supplies ExtendedAuthDialog with a single-password form: a bold-free explanatory label across
 * the top, then a "password" label beside a masked field. getPassword reads the field built here,
 * and pressing Enter in it fires the inherited AuthenticationListener.
 */
package com.melrinia.harver.comps;

import com.melrinia.swing.GuiHelper;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class OtpAuthDialog extends ExtendedAuthDialog {

    private JPasswordField passwordField;

    public OtpAuthDialog(Frame owner, String otpType, String sessionId) {
        super(owner, otpType, sessionId);
    }

    /**
     * passwordField is assigned only in makePane, so this relies on makePane having built the form
     * first.
     */
    public char[] getPassword(){
        return passwordField.getPassword();
    }

    protected JPanel makePane() {
        JPanel pane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        pane.setLayout(layout);
        gbc.insets=new Insets(2, 5, 2, 5);

        JLabel label = new JLabel();
        GuiHelper.setLabelText(label, rm.getString("otpText"));
        // REMAINDER ends the row, so the explanatory text sits alone on the first row.
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        layout.setConstraints(label, gbc);
        GuiHelper.setLabelBoldFontStyle(label, false);
        pane.add(label);

        JLabel label1 = new JLabel(rm.getString("password"));
        // Width 1 starts the second row with the label; the field below takes the rest of that
        // row.
        gbc.gridwidth=1;
        gbc.insets = new Insets(2, 5, 5, 3);
        layout.setConstraints(label1, gbc);
        pane.add(label1);

        passwordField = new JPasswordField();
        passwordField.setColumns(15);
        passwordField.setEchoChar('*');
        // Enter in the field submits, just like a connect button would.
        passwordField.addActionListener(new AuthenticationListener());
        passwordField.requestFocus();
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.anchor=GridBagConstraints.WEST;
        // Weight 1.0 gives the field's column all spare width, and WEST keeps the field
        // left-aligned within it.
        gbc.weightx=1.0;
        gbc.insets = new Insets(2, 0, 5, 3);
        layout.setConstraints(passwordField, gbc);
        pane.add(passwordField);

        return pane;
    }
}
