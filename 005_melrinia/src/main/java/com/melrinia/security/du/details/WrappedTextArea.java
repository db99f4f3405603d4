/*
 * A read-only multi-line area that wraps at word boundaries and takes the look of a text field:
 * the Look-and-Feel control background, a border taken from a new JTextField, and an 11-point
 * monospaced font.
 */
package com.melrinia.security.du.details;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public final class WrappedTextArea extends JTextArea {
    public WrappedTextArea(String content) {
        super(content);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBackground( (Color) UIManager.get("control") );
        setBorder( new JTextField().getBorder() );
        setFont( new Font("monospaced", Font.PLAIN, 11) );
        setEditable(false);
    }
}
