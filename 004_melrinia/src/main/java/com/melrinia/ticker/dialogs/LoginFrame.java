/*
 * A login window where the user picks a profile from a combo and types a password. The frame
 * builds its widgets and wires listeners from the same package, which reach into its
 * package-private fields. ProfileItemListener toggles whether the password is editable.
 * PasswordDocumentListener and updateOkButton keep OK enabled only for passwords of six or more
 * characters. LoginActionListener2 either starts registration or calls the listener given to
 * setOkListener. show reloads profiles before the frame appears, and disableInput and enableInput
 * bracket later work with a wait cursor.
 */
package com.melrinia.ticker.dialogs;

import com.melrinia.b.http.Message;
import com.melrinia.plaf.MelriniaButtonUI;
import com.melrinia.plaf.MelriniaPasswordFieldUI;
import com.melrinia.ticker.ConfigData;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.User;
import com.melrinia.ticker.dialogs.login.ServerComboModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class LoginFrame extends JFrame {

    /**
     * These fields are package-private so the focus policy and the listeners can read and change
     * them directly.
     */
    JComboBox profileCombo;
    JPasswordField passwordField;
    JButton okButton;
    JButton helpButton;
    /**
     * This is the action run by LoginActionListener2 after a valid password; it stays null until
     * setOkListener is called.
     */
    ActionListener okListener;
    /**
     * Holds the saved profiles followed by the User.NEW_USER entry, and is rebuilt by every
     * reloadProfiles call.
     */
    ServerComboModel profileModel = new ServerComboModel();
    /**
     * The bundle name is derived from the package: com.melrinia.ticker.dialogs becomes
     * com/melrinia/ticker/dialogs/rc/LoginFrame.
     */
    ResourceBundle bundle = ResourceBundle.getBundle(
            LoginFrame.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/LoginFrame");

    /**
     * Builds three regions: the logo to the north; the profile and password rows plus a separator
     * in the centre; and the OK and help buttons to the south.
     */
    public LoginFrame() {
        setResizable(false);
        // Closing the login window ends the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        setTitle(bundle.getString("title"));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        setContentPane(panel);

        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(new GridBagLayout());

        JLabel combo = new JLabel(bundle.getString("login"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(15, 5, 5, 0);
        constraints.anchor = GridBagConstraints.EAST;
        centralPanel.add(combo, constraints);

        profileCombo = new JComboBox();
        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        // REMAINDER ends the grid row, so the password label starts a new one.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(15, 5, 5, 5);
        centralPanel.add(profileCombo, constraints);

        JLabel widget = new JLabel(bundle.getString("password"));
        constraints = new GridBagConstraints();
        constraints.gridwidth = 1;
        constraints.insets = new Insets(15, 5, 5, 0);
        // The top and bottom insets are overridden to give 5 pixels above the password row and 20
        // below, which spaces it from the separator.
        constraints.insets.top = 5;
        constraints.insets.bottom = 20;
        centralPanel.add(widget, constraints);

        passwordField = new JPasswordField(16);
        passwordField.setUI(new MelriniaPasswordFieldUI());
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(15, 5, 5, 5);
        constraints.insets.top = 5;
        constraints.insets.bottom = 20;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        centralPanel.add(passwordField, constraints);

        JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 5, 5, 5);
        // The separator takes all extra horizontal space and fills it, spanning the full row.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        centralPanel.add(separator, constraints);

        panel.add(centralPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;

        okButton = new JButton(bundle.getString("okButton"));
        okButton.setUI(new MelriniaButtonUI());
        // These settings are shared by both buttons, which sit side by side with extra internal
        // horizontal padding and no extra weight.
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.ipadx = 20;
        okButton.setUI(new MelriniaButtonUI());
        buttonPanel.add(okButton, constraints);

        helpButton = new JButton(bundle.getString("helpButton"));
        helpButton.setUI(new MelriniaButtonUI());
        buttonPanel.add(helpButton, constraints);

        panel.add(buttonPanel, BorderLayout.SOUTH);
        panel.add(centralPanel, BorderLayout.CENTER);

        JPanel unused = new JPanel();
        unused.setLayout(new BorderLayout());

        JLabel label = new JLabel();
        ClassLoader loader = LoginFrame.class.getClassLoader();
        ImageIcon icon = new ImageIcon(loader.getResource("com/melrinia/ticker/gui/rc/logo_ru.png"));
        label.setBackground(Color.white);
        label.setIcon(icon);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        unused.setBackground(Color.white);
        unused.add(label, BorderLayout.CENTER);

        panel.add(unused, BorderLayout.NORTH);
        // Installs the custom tab order and the initial-focus rule defined in LoginFocusPolicy.
        setFocusTraversalPolicy(new LoginFocusPolicy(this));
        setIconImage(new ImageIcon(loader.getResource("com/melrinia/ticker/gui/rc/fullTicker.gif")).getImage());

        // One listener serves both the OK button and Enter pressed in the password field.
        LoginActionListener2 loginListener = new LoginActionListener2(this);
        okButton.addActionListener(loginListener);
        passwordField.addActionListener(loginListener);
        // Every edit of the password rechecks whether OK may be enabled.
        passwordField.getDocument().addDocumentListener(new PasswordDocumentListener(this));
        helpButton.addActionListener(new HelpListener(this));
        profileCombo.setModel(profileModel);
        // The item listener is added after the model is set, so it reacts only to later selection
        // changes.
        profileCombo.addItemListener(new ProfileItemListener(this));

        pack();
    }

    public final void setOkListener(ActionListener listener) {
        this.okListener = listener;
    }

    /**
     * Refills the combo model from the current settings' profile properties. The finally block
     * appends User.NEW_USER even when loading throws, so the new-user entry ends up last; the
     * exception itself still propagates.
     */
    final void reloadProfiles() {
        try {
            profileModel.removeAllElements();
            SettingsStorage storage = SettingsStorage.getInstance();
            ConfigData user = storage.getCurrent();
            Properties profiles = user.getProfileProperties();
            profileModel.loadItems(profiles);
        } finally {
            profileModel.addElement(User.NEW_USER);
        }
    }


    public final String getPassword() {
        return passwordField.getText();
    }

    public final void clearPassword() {
        passwordField.setText("");
    }

    /**
     * Returns the uid of the selected combo entry, which may be the new-user entry.
     */
    public final String getSelectedProfileId() {
        User item = (User) profileCombo.getSelectedItem();
        return item.getUid();
    }

    public final User getSelectedProfile() {
        return (User) profileCombo.getSelectedItem();
    }


    /**
     * Reloads profiles first so the combo matches the current settings. If the selected entry is
     * then the new-user one, the password field becomes read-only, as ProfileItemListener does on
     * later selection changes. The frame is centred and the OK state refreshed before the
     * superclass shows it.
     */
    public void show() {
        reloadProfiles();
        Object item = profileCombo.getSelectedItem();
        if (User.NEW_USER == item) {
            passwordField.setEditable(false);
        }

        Message.centerWindow(this);
        updateOkButton();
        super.show();
    }

    /**
     * Locks all four controls and shows a wait cursor; enableInput reverses both.
     */
    public final void disableInput() {
        profileCombo.setEnabled(false);
        passwordField.setEnabled(false);
        okButton.setEnabled(false);
        helpButton.setEnabled(false);

        setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    public final void enableInput() {
        profileCombo.setEnabled(true);
        passwordField.setEnabled(true);
        okButton.setEnabled(true);
        helpButton.setEnabled(true);

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * While the password is read-only, OK is left as ProfileItemListener set it for the new-user
     * entry. Otherwise OK is enabled only for a valid password: five characters disable it, and
     * the sixth enables it.
     */
    final void updateOkButton() {
        if (!passwordField.isEditable()) {
            return;
        }

        String password = passwordField.getText();
        boolean enabled = isPasswordValid(password);
        okButton.setEnabled(enabled);
    }


    /**
     * A null password or one shorter than six characters is invalid; any six or more characters
     * pass. For example, "abcdef" is accepted and "abcde" is not.
     */
    static boolean isPasswordValid(String password) {
        if (password == null || password.length() < 6) {
            return false;
        }
        return true;
    }
}
