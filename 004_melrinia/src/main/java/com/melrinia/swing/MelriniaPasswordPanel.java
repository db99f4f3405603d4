/*
 * Panel that owns a password field and a language marker label and listens to AWT events. On each
 * dispatched event it reads the input context locale, reloads the Caps Lock message when the
 * Messages locale has changed, records the input language, and shows the marker only while Caps
 * Lock is on. close removes this listener from the default Toolkit, and finalize calls close.
 */
package com.melrinia.swing;

import com.melrinia.codec.Messages;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.io.Closeable;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class MelriniaPasswordPanel
        extends JPanel
        implements AWTEventListener,
        Closeable {
    /**
     * String form of the Messages locale that capsLockText was loaded for; it is null until the
     * first event, so the first event always loads the bundle.
     */
    private String locale;
    private String language;
    private String capsLockText;
    private JLabel languageMarker = new JLabel();
    private JPasswordField passwordField = new JPasswordField();

    @Override
    public void requestFocus() {
        passwordField.requestFocus();
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        InputContext ic = getInputContext();
        if (ic == null) {
            return;
        }
        Locale locale = ic.getLocale();
        if (locale != null) {
            Locale locale_new = locale;
            MelriniaPasswordPanel comp = this;
            Messages messages = Messages.getInstance();
            JLabel languageMarker = comp.languageMarker;
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Locale locale_msg = Messages.getLocale();
            if (!(locale_msg.toString().equals(comp.locale))) {
                messages.registerBundle(MelriniaPasswordPanel.class, "rc/MelriniaSwingComponents");
                comp.locale = locale_msg.toString();
                comp.capsLockText = messages.getMessage("\u0441apslock.is.enabled");
            }

            // Comparing references works here because both sides are interned strings; the initial
            // null language also counts as a change.
            boolean bLanguageChanged = (comp.language != locale_new.toString().intern());
            if (bLanguageChanged) {
                comp.language = locale_new.toString().intern();
                languageMarker.setText(locale_new.getLanguage().toUpperCase().toUpperCase());
            }
            // While Caps Lock is on, the marker shows capsLockText in place of the language code;
            // otherwise it is hidden.
            if (toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
                languageMarker.setText(comp.capsLockText);
                languageMarker.setVisible(true);
            } else {
                languageMarker.setVisible(false);
            }
        }

    }

    @Override
    public void close() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.removeAWTEventListener(this);
    }

    @Override
    protected void finalize()
            throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }
}
