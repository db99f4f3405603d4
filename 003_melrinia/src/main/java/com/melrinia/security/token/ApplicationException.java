/*
 * Turns a DeviceException's numeric code into user-facing text from a resource bundle, with the
 * exception's suffix appended, and can show that text in an error dialog.
 */
package com.melrinia.security.token;

import com.melrinia.awtx.MessageDialog;

import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class ApplicationException extends DeviceException {
    private static final long serialVersionUID = -7144648936648659647L;
    private static final String bundleName = "com.melrinia.security.token.ApplicationMessages";
    /**
     * When null, getMessage reads the bundle for the JVM's default locale.
     */
    private Locale locale = null;
    
    public ApplicationException (DeviceException de) {
        super (de);
    }
    
    public ApplicationException (DeviceException de, Locale locale) {
        super (de);
        this.locale = locale;
    }
    
    public ApplicationException (int code) {
        super (code);
    }
    
    @Override
    public String getMessage () {
        return getMessage( getCode() );
    }
    
    /**
     * The key is the code as decimal text, so code 2 with extraCode 6 yields the bundle's "2"
     * entry followed by " 6".
     */
    public String getMessage (int code) {
        if (locale != null)
            return ResourceBundle.getBundle(bundleName, locale).getString( String.valueOf(code) ) + getSuffix();
        return ResourceBundle.getBundle(bundleName).getString( String.valueOf(code) ) + getSuffix();
    }
    
    public void show (Component parentComponent) {
        // The title uses key 100, which is APP_ERROR_TITLE, while the body uses this exception's
        // own code.
        MessageDialog.showMessageDialog(parentComponent, getMessage (100), getMessage(), JOptionPane.ERROR_MESSAGE);
    }
    
}
