package com.melrinia.security.core.exception;

/**
 * Failure to decode an encoded structure (certificate, algorithm identifier, names); the reason
 * code follows Asn1Exception: 1 encoding, 2 decoding.
 */
public class DecodingException extends Exception {

    public DecodingException(int reason, Throwable cause) {
        super(reason == 1 ? "Ошибка кодирования объекта в ASN1 структуру."
                : reason == 2 ? "Ошибка декодирования ASN1 структуры." : "Неизвестная ошибка.", cause);
    }
}
