/*
 * Collects a new password for the account's private keys, with a second field to confirm it, next
 * to a read-only login. setLogin fills in the login. validateInput must pass before the value from
 * getPassword is used, and clearFields empties both entries after a failed attempt. The focus
 * listener places the cursor in the first field, and addConfirmListener lets the user submit with
 * Enter in the confirmation field.
 */
package com.melrinia.ticker.registry;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.swing.MelriniaTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *
 * Панель задания пароля для доступа к закрытым ключам аккаунта.
 */
public class SetPasswordPanel
        extends JPanel {

    private static final java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle(
            SetPasswordPanel.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/SetPasswordPanel");
    private JTextField loginField;
    /**
     * Package-private so that SetPasswordFocusListener can focus it when the panel is shown.
     */
    JTextField passwordField;
    private JTextField confirmField;

    /**
     * Создание панели ввода пароля для доступа к секретному ключу.
     */
    public SetPasswordPanel() {
        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();

        String registryHelpMessageStr = bundle.getString("registryHelpMessage");
        JLabel label = new JLabel(registryHelpMessageStr);
        // Each row is built from left to right with gridwidth 1, and the component given REMAINDER
        // ends the row; empty labels close the two password rows.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.anchor = java.awt.GridBagConstraints.NORTHWEST;
        c.insets = new java.awt.Insets(12, 5, 15, 5);
        add(label, c);

        String loginLabelStr = bundle.getString("yourLogin");
        label = new JLabel(loginLabelStr);
        c.gridwidth = 1;
        c.anchor = java.awt.GridBagConstraints.EAST;
        c.insets = new java.awt.Insets(4, 4, 6, 0);
        add(label, c);
        // Read-only; its text changes only through setLogin.
        loginField = new MelriniaTextField();
        loginField.setColumns(35);
        loginField.setEditable(false);
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.insets = new java.awt.Insets(4, 4, 6, 6);
        c.anchor = java.awt.GridBagConstraints.WEST;
        add(loginField, c);

        String passwordLabelStr = bundle.getString("pass");
        JLabel passwordLabel = new JLabel(passwordLabelStr);
        c.gridwidth = 1;
        c.insets = new java.awt.Insets(0, 4, 6, 0);
        c.anchor = java.awt.GridBagConstraints.EAST;
        add(passwordLabel, c);
        passwordField = new JPasswordField(9);
        passwordField.setUI(new com.melrinia.plaf.MelriniaPasswordFieldUI());
        c.gridwidth = 1;
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.insets = new java.awt.Insets(0, 4, 6, 6);
        add(passwordField, c);
        // This empty label closes the password row and carries weightx 1.0, so spare width goes to
        // it rather than to the field; weightx goes back to 0 for the next row.
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        add(new JLabel(), c);
        String confirmLabelStr = bundle.getString("passOnceMore");
        JLabel confirmLabel = new JLabel(confirmLabelStr);
        c.gridwidth = 1;
        c.weightx = 0.0;
        c.insets = new java.awt.Insets(0, 4, 6, 0);
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        add(confirmLabel, c);
        confirmField = new JPasswordField(9);
        confirmField.setUI(new com.melrinia.plaf.MelriniaPasswordFieldUI());
        c.anchor = java.awt.GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.insets = new java.awt.Insets(0, 4, 6, 6);
        add(confirmField, c);
        c.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        add(new JLabel(), c);

        JPanel strut = new JPanel();
        strut.setLayout(new GridBagLayout());
        // The last empty label, still on a row of its own, carries weighty 1.0, so extra height
        // collects below the form and keeps the rows at the top.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.weighty = 1.0;
        add(new JLabel(), c);

        // Focus moves to the password field each time the panel is shown.
        addComponentListener(new SetPasswordFocusListener(this));
    }
    
    /**
     * Установка созданого логина.
     *
     * @param login Логин, который будет показан пользователю.
     */
    public final void setLogin(String login) {
        loginField.setText(login);
    }
    
    /**
     * Проверка введенного пароля на соответствие минимальным требованиям.
     *
     * @return true, если пароль достаточной длины и совпадает с подтверждением.
     */
    public final boolean validateInput() {
        // Length is checked before the match, so a short password gives the length error even when
        // the two entries differ. For example, "secret1" and "secret2" pass the 6-character
        // minimum but fail the match, while an empty entry fails on length. Each failure shows a
        // dialog and returns false.
        String pass = passwordField.getText();
        String confirm = confirmField.getText();
        if (pass.length() < 6) {
            String errorMessage = bundle.getString("passError");
            String errorTitle = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, errorTitle, errorMessage,
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            
            return false;
        } else if (!pass.equals(confirm)) {
            String errorMessage = bundle.getString("confirmError");
            String errorTitle = bundle.getString("errorTitle");
            MessageDialog.showDialog(this, errorTitle, errorMessage,
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            
            return false;
        }
        return true;
    }

    /**
     * Метод доступа к полю исходного пароля.
     *
     * @return Пароль, введённый пользователем (до подтверждения).
     */
    public final String getPassword() {
        // Returns the first field only; its value can be relied on once validateInput has returned
        // true.
        return passwordField.getText();
    }
    
    /**
     * Добавление слушателя событий поля подтверждения пароля.
     *
     * @param listener Слушатель событий ActionEvent.
     */
    public final void addConfirmListener(java.awt.event.ActionListener listener) {
        // The listener fires when Enter is pressed in the confirmation field.
        confirmField.addActionListener(listener);
    }

    /**
     * Очистка полей после неудачной попытки.
     */
    public final void clearFields() {
        // Only the two password fields are cleared; the login stays as it was.
        passwordField.setText("");
        confirmField.setText("");
    }
}
