/*
 * A non-editable single-line field in an 11-point plain monospaced font, used by the detail panels
 * for short values.
 */
package com.melrinia.security.du.details;

import java.awt.Font;

import javax.swing.JTextField;

public final class ReadOnlyField extends JTextField {
    public ReadOnlyField(String text) {
        super(text);
        setEditable(false);
        setFont( new Font("monospaced", Font.PLAIN, 11) );
    }
}
