package com.melrinia.security;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the message of an exception in an error box.
 */
public final class ExceptionDialog {

    private Throwable exception;

    public ExceptionDialog(Throwable exception) {
        this.exception = exception;
    }

    public final void show(Component parent) {
        // The message dialog is modal, so show returns only after it is closed.
        JOptionPane.showMessageDialog(parent, exception.getMessage(),
                "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
    }
}
