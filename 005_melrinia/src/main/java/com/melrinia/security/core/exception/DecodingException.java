package com.melrinia.security.core.exception;

import com.melrinia.security.core.exceptions.Asn1Exception;

/**
 * Failure to decode an encoded structure (certificate, algorithm identifier, names); the reason
 * code follows Asn1Exception: 1 encoding, 2 decoding.
 */
public class DecodingException extends Asn1Exception {

    /**
     * The reason code goes to Asn1Exception unchanged, and the cause is kept.
     */
    public DecodingException(int reason, Throwable cause) {
        super(reason, cause);
    }
}
