package com.melrinia.ui;

import com.melrinia.codec.Messages;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.io.Closeable;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Class <code>PasswordLockPanel</code> is a panel which displays a slot for a {@link JPasswordField password field} accompanied with info labels
 * about currently selected input locale and state of the CapsLock key.
 * If <code>labelsAboveField</code> is passed as <code>true</code>, the password field is placed above both labels,
 * otherwise the currently selected input locale is displayed as a bold label to the right,
 * and the CapsLock state is the italic label below the password field.
 */
public class PasswordLockPanel extends JPanel implements AWTEventListener, Closeable {
    private JLabel languageLabel = new JLabel();
    private JLabel capsLockLabel = new JLabel();
    private Messages resources = Messages.getInstance();
    private Toolkit toolkit = Toolkit.getDefaultToolkit();
    private JPasswordField passwordField;
    private String lastLocaleTag;
    private String defaultLocaleTag;
    private String languageCaption;
    private String capsLockText;
    private JDialog dialog;

    boolean labelsAboveField;

    public PasswordLockPanel(JPasswordField field, boolean labelsAboveField, JDialog parent) {
        this(field, labelsAboveField);
        dialog = parent;
    }

    public PasswordLockPanel(JPasswordField field, boolean labelsAboveField) {
        super(new BorderLayout(), true);

        passwordField = field;
        this.labelsAboveField = labelsAboveField;
        field.enableInputMethods(true);
        add(field, labelsAboveField ? BorderLayout.NORTH : BorderLayout.CENTER);

        try {
            // Acts as a probe: platforms that cannot report CapsLock throw here, and the labels
            // and the global listener are then skipped.
            toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);

            // The label layout depends on labelsAboveField
            if (labelsAboveField) {
                languageLabel.setFont(new Font("Arial", Font.ITALIC, 11));
            }
            else {
                languageLabel.setFont(new Font("Arial", Font.BOLD, 12));
            }
            capsLockLabel.setFont(new Font("Arial", Font.ITALIC, 11));

            add(languageLabel, labelsAboveField ? BorderLayout.CENTER : BorderLayout.EAST);
            add(capsLockLabel, BorderLayout.SOUTH);

            enableInputMethods(true);
            // The listener is registered on the toolkit for the whole application, so close must
            // be called or this panel is kept reachable.
            toolkit.addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);

            updateIndicators(InputContext.getInstance().getLocale());

        }
        catch (UnsupportedOperationException e) {
        }
    }

    public void requestFocus() {
        passwordField.requestFocus();
    }

    public void eventDispatched(AWTEvent event) {
        InputContext inputContext = getInputContext();
        if (inputContext == null) return;

        Locale locale = inputContext.getLocale();

        if (locale != null) {
            updateIndicators(locale);
        }
    }

    private void updateIndicators(Locale locale) {
        Locale resourceLocale = resources.getLocale();
        // Interned strings are compared by reference; because both sides are interned, this equals
        // a string equality test.
        boolean localeChanged = (lastLocaleTag != locale.toString().intern());

        // Captions are read again only when the resource locale changes, not on every key event.
        if (! resourceLocale.toString().equals(defaultLocaleTag)) {
            resources.registerBundle(PasswordLockPanel.class, "rc/MelriniaSwingComponents");
            defaultLocaleTag = resourceLocale.toString();

            if (labelsAboveField) {
                languageCaption = resources.getMessage("current.input.language");
            }
            // The key's first character is a Cyrillic letter, so it must match the bundle exactly
            // as written.
            capsLockText = resources.getMessage("\u0441apslock.is.enabled");
        }

        if (localeChanged) {
            lastLocaleTag = locale.toString().intern();

            if (labelsAboveField) {
                languageLabel.setText(languageCaption + " " + locale.getLanguage().toUpperCase());
            }
            else {
                languageLabel.setText(locale.getLanguage().toUpperCase().toUpperCase());
            }
        }

        // The CapsLock state is polled on every key or window event, since no event reports it
        // directly.
        if (toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
            capsLockLabel.setText(capsLockText);
            capsLockLabel.setVisible(true);
        }
        else {
            capsLockLabel.setVisible(false);
        }

        if (dialog != null) {
            // Repacks the dialog so a label appearing or changing length does not get cut off.
            dialog.pack();
        }
    }

    /**
     * Cleans up resources allocated by the panel.
     * Removes AWT event listeners and should be called in order to prevent memory leaks.
     */
    public void close() {
        toolkit.removeAWTEventListener(this);
    }

    /**
     * Only a fallback; finalization may never run, so close should be called explicitly.
     */
    protected void finalize() throws Throwable {
        try {
            close();
        }
        finally {
            super.finalize();
        }
    }
}
