package com.melrinia.security.pki.exceptions;

/**
 * A value could not be encoded into its structure (e.g. an invalid public key).
 */
public class EncodingException extends Exception {

    /**
     * Only the message describes the failure; no cause is kept.
     */
    public EncodingException(String message) {
        super(message);
    }
}
