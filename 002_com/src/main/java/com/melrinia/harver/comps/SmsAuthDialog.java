/*
 * Supplies ExtendedAuthDialog with an SMS-code form: an explanatory label, then one row holding
 * the session id caption, the session id itself, a password label and a masked field. getPassword
 * reads that field, and Enter in it fires the inherited AuthenticationListener.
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

public class SmsAuthDialog extends ExtendedAuthDialog {

    private JPasswordField passwordField;

    public SmsAuthDialog(Frame owner, String otpType, String sessionId) {
        super(owner, otpType, sessionId);
    }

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
        GuiHelper.setLabelText(label, rm.getString("smsText"));
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        layout.setConstraints(label, gbc);
        GuiHelper.setLabelBoldFontStyle(label, false);
        pane.add(label);
		
		// From here, width-1 cells continue one row until the password field's REMAINDER ends it,
		// so caption, id, label and field share the second row.
		JLabel sessionIdLabel = new JLabel(rm.getString("sessionId"));
        gbc.gridwidth=1;
        gbc.insets = new Insets(2, 5, 5, 3);
        layout.setConstraints(sessionIdLabel, gbc);
        pane.add(sessionIdLabel);
		
		// Zero left inset pulls the session id value close to its caption.
		JLabel sessionIdFieldLabel = new JLabel(sessionId);
        gbc.gridwidth=1;
        gbc.insets = new Insets(2, 0, 5, 3);
        GuiHelper.setLabelBoldFontStyle(sessionIdFieldLabel, false);
        layout.setConstraints(sessionIdFieldLabel, gbc);
        pane.add(sessionIdFieldLabel);
		
        // No new insets are set, so this label inherits the zero-left insets of the session id
        // value.
        JLabel label1 = new JLabel(rm.getString("password"));
        gbc.gridwidth=1;
        layout.setConstraints(label1, gbc);
        pane.add(label1);

        // passwordField is created only here, so getPassword needs this method to have run first.
        passwordField = new JPasswordField();
        passwordField.setColumns(15);
        passwordField.setEchoChar('*');
        passwordField.addActionListener(new AuthenticationListener());
        passwordField.requestFocus();
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.anchor=GridBagConstraints.WEST;
        // The field's column takes all spare width, with the field kept at its left edge.
        gbc.weightx=1.0;
        layout.setConstraints(passwordField, gbc);
        pane.add(passwordField);

        return pane;
    }
}
