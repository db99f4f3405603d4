package com.melrinia.security;

/**
 * Signing failed; the cause tells why.
 */
public class SigningException extends Exception {

    public SigningException(Throwable cause) {
        super(cause);
    }
}
