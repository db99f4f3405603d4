/*
 * Collects a new password for the shown login, with a second field for confirmation. The
 * constructor lays out the rows with GridBagLayout, ending each row with REMAINDER and padding the
 * password rows with empty labels. validatePassword checks the two fields and shows a dialog for
 * the first rule broken. Callers read the result through getPassword and can react to Enter in the
 * confirmation field through addConfirmActionListener.
 */
package com.melrinia.ticker.keypanel;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.plaf.MelriniaPasswordFieldUI;
import com.melrinia.plaf.MelriniaTextFieldUI;
import com.melrinia.swing.MelriniaTextField;
import com.melrinia.ticker.registry.InformationPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class SetPasswordPanel extends JPanel {

    /**
     * Static, so every instance shares one bundle, loaded under the InformationPanel package path
     * with rc/SetPasswordPanel appended.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle(InformationPanel.class.getPackage().getName().replaceAll("\\.","/") + "/rc/SetPasswordPanel");

    private  JTextField loginField;
    JTextField newPasswordField;
    private  JTextField confirmPasswordField;

    public SetPasswordPanel() {
        this.setLayout(new GridBagLayout());
        // One constraints object serves every add; settings persist until changed, so the help
        // label's weightx of 1.0 also applies to the login row.
        GridBagConstraints constraints = new GridBagConstraints();

        String helpMessage = bundle.getString("changePassHelpMessage");
        JLabel helpLabel = new JLabel(helpMessage);
        // help message label
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(12, 5, 15, 5);
        this.add(helpLabel, constraints);

        // label and input for user login
        JLabel loginLabel = new JLabel(bundle.getString("yourLogin"));
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(4, 4, 6, 0);
        this.add(loginLabel, constraints);

        loginField = new MelriniaTextField();
        loginField.setUI(new MelriniaTextFieldUI());
        loginField.setColumns(30);
        loginField.setEditable(false);
        // REMAINDER ends the login row after the field.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(4, 4, 6, 4);
        constraints.anchor = GridBagConstraints.WEST;
        this.add(loginField, constraints);


        JLabel newPasswordLabel = new JLabel(bundle.getString("newPass"));
        constraints.gridwidth = 1;
        constraints.insets = new Insets(0, 4, 6, 0);
        constraints.anchor = GridBagConstraints.EAST;
        this.add(newPasswordLabel, constraints);
        newPasswordField = new JPasswordField(9);
        newPasswordField.setUI(new MelriniaPasswordFieldUI());
        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 4, 6, 4);
        // The password field is 9 columns wide and takes one cell; the empty label added next ends
        // the row.
        this.add(newPasswordField, constraints);
        // rest
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The empty label takes the row's spare width, keeping the password field at its preferred
        // size.
        constraints.weightx = 1.0;
        this.add(new JLabel(), constraints);


        JLabel confirmNewPasswordLabel = new JLabel(bundle.getString("newPassOnceMore"));
        constraints.gridwidth = 1;
        // Reset so the confirmation cells take no spare width; only the empty label after them
        // ends the row.
        constraints.weightx = 0.0;
        constraints.insets = new Insets(0, 4, 6, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        this.add(confirmNewPasswordLabel, constraints);
        confirmPasswordField = new JPasswordField(9);
        confirmPasswordField.setUI(new MelriniaPasswordFieldUI());
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(0, 4, 6, 4);
        this.add(confirmPasswordField, constraints);
        // rest
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        this.add(new JLabel(), constraints);


        // place a label, that take all the room
        JPanel spacePanel = new JPanel();
        spacePanel.setLayout(new GridBagLayout());
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weighty = 1.0;
        // A final empty label with weighty 1.0 takes the spare height, so the rows above stay at
        // the top.
        this.add(new JLabel(), constraints);

        // Focuses the new-password field whenever the panel is shown.
        this.addComponentListener(new SetPasswordFocusListener(this));
    }


    public final void setLogin(String value){
        this.loginField.setText(value);
    }

    /**
     * Returns true only when the new password has at least 6 characters and equals the
     * confirmation; otherwise it shows one error dialog and returns false.
     */
    public final boolean validatePassword(){
        String newPass = this.newPasswordField.getText();
        String confirmPass = this.confirmPasswordField.getText();

        // Length is checked first, so "abc" with a matching confirmation reports the length error.
        if(newPass.length() < 6){
            String errorMessage = bundle.getString("passError");
            String header = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, header, errorMessage, 0);
            return false;
        }

        // For example "abc123" against "abc124" passes the length rule and fails here.
        if(!newPass.equals(confirmPass)){
            String errorMessage = bundle.getString("confirmError");
            String header = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, header, errorMessage, 0);
            return false;
        }
        return true;
    }

    /**
     * Returns the new-password text as typed; it performs no checks itself.
     */
    public final String getPassword(){
        return newPasswordField.getText();
    }


    /**
     * The listener fires when the user presses Enter in the confirmation field.
     */
    public final void addConfirmActionListener(ActionListener listener){
        confirmPasswordField.addActionListener(listener);
    }


    /**
     * Clears both password fields; the login text stays.
     */
    public final void clearFields(){
        newPasswordField.setText("");
        confirmPasswordField.setText("");
    }
}
