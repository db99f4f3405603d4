/*
 * Checked exception that wraps another exception as its cause, or carries none.
 */
package com.melrinia.security;

/**
 * Проверяемое исключение-обёртка.
 */
public final class WrappedSecurityException
        extends Exception {

    public WrappedSecurityException(Exception cause) {
        super(cause);
    }

    public WrappedSecurityException() {
        super();
    }
}
