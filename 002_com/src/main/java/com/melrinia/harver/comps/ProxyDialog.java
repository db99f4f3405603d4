/*
 * A modal AWT dialog that collects proxy login, password and a save-password choice. authInfo
 * carries both the pre-fill and the result: setAuthInfo fills the form from it, connect or Enter
 * replaces it with the typed values, and cancel or closing the window sets it to null. Callers
 * read getAuthInfo after show returns.
 */
package com.melrinia.harver.comps;

import com.melrinia.awtx.XTheme;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.swing.MelriniaTextField;
import com.melrinia.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

class ProxyDialog extends Dialog {

    /**
     * Shared by every instance, so the "pd" bundle added in the constructor is registered on this
     * one manager.
     */
    static ResourceManager rm = ResourceManager.getManager();

    MelriniaTextField usrField;
    JPasswordField passField;
    JButton okButton, cancelButton;
    JCheckBox savePassword;
    PasswordAuthentication authInfo;

    public ProxyDialog(Frame owner) {
        // The second argument makes the dialog modal, so show blocks the caller until closeDialog
        // hides it.
        super(owner, true);

        // The bundle must be loaded before any rm.getString call below, otherwise the title and
        // labels would be looked up without it.
        setProxyDialogResourceBundle();
        setTitle(rm.getString("title"));
        setLayout(new BorderLayout());
        add(makePane(), BorderLayout.CENTER);
        add(makeButts(), BorderLayout.SOUTH);

        setBackground(XTheme.getTheme().getControl());
        this.pack();

        // Closing the window counts as cancel: the result is cleared before the dialog closes.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                authInfo = null;
                closeDialog();
            }
        });
        // Listeners are attached only after makeButts has created the buttons; earlier, these
        // fields would still be null.
        okButton.addActionListener(new AuthenticationListener());
        cancelButton.addActionListener(new CancelListener());
    }

    /**
     * Loads a locale-specific properties file found next to this class; for a current locale "de"
     * the path is "rc/ProxyDialog_de.properties".
     */
    static void setProxyDialogResourceBundle() {
        String locale = DocumentBrowser.getInstance().getCurrentLocale();
        rm.addBundle("pd",
                ProxyDialog.class.getResourceAsStream(
                        "rc/ProxyDialog_"+locale+".properties"));
    }

    public PasswordAuthentication getAuthInfo() {
        return authInfo;
    }

    /**
     * Must be called before show for pre-filling to take effect; passing null leaves the form as
     * built.
     */
    public void setAuthInfo(PasswordAuthentication authentication) {
        authInfo = authentication;
        fillForm();
    }

    /**
     * Hiding ends the modal show call; dispose then frees the native window.
     */
    protected void closeDialog() {
        setVisible(false);
        dispose();
    }

    private JPanel makePane() {
        JPanel pane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // These defaults are overridden per cell below; fill HORIZONTAL stays in force for every
        // component.
        gbc.weightx=1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        pane.setLayout(layout);
        gbc.insets=new Insets(2, 2, 2, 2);

        JLabel usrLabel = new JLabel(rm.getString("login"));
        gbc.gridwidth = 1;
        // Labels get zero weight so all spare width goes to the input fields in the right column.
        gbc.weightx = 0.0;
        usrLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(usrLabel, gbc);
        pane.add(usrLabel);

        usrField = new MelriniaTextField();
        usrField.setColumns(15);
        usrField.addActionListener(new AuthenticationListener());
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx=1.0;
        gbc.anchor = GridBagConstraints.EAST;
        layout.setConstraints(usrField, gbc);
        pane.add(usrField);

        JLabel label = new JLabel(rm.getString("password"));
        gbc.gridwidth = 1;
        gbc.weightx = 0.0;
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.anchor = GridBagConstraints.WEST;
        layout.setConstraints(label, gbc);
        pane.add(label);

        passField = new JPasswordField();
        passField.setColumns(15);
        passField.setEchoChar('*');
        passField.addActionListener(new AuthenticationListener());
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.anchor=GridBagConstraints.EAST;
        gbc.weightx=1.0;
        layout.setConstraints(passField, gbc);
        pane.add(passField);

        // The checkbox reuses the last constraints, so it spans the whole row, anchored left.
        savePassword = new JCheckBox(rm.getString("savePassword"));
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        gbc.anchor=GridBagConstraints.WEST;
        pane.add(savePassword, gbc);

        return pane;
    }

    private JPanel makeButts(){
        JPanel pane = new JPanel();
        pane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(rm.getString("connect"));
        cancelButton = new JButton(rm.getString("cancel"));
        pane.add(okButton);
        pane.add(cancelButton);
        return pane;
    }

    /**
     * The username and checkbox are always restored, but the password only when the saved entry
     * asked for it to be kept.
     */
    private void fillForm() {
        if (authInfo != null) {
            usrField.setText(authInfo.getUsername());
            savePassword.setSelected(authInfo.isSavePassword());
            if (authInfo.isSavePassword()) {
                passField.setText(String.valueOf(authInfo.getPassword()));
            }
        }
    }

    class AuthenticationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Each submit builds a fresh PasswordAuthentication from the current form; the
            // constructor copies the char array.
            authInfo = new PasswordAuthentication(usrField.getText(), passField.getText().toCharArray(), savePassword.isSelected());
            closeDialog();
        }
    }

    class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            authInfo = null;
            closeDialog();
        }
    }
}
