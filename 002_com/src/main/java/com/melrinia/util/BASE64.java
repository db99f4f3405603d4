package com.melrinia.util;

/**
 * BASE64 encoding (RFC 2045 alphabet, with padding, no line breaks).
 */
public class BASE64 {

    private BASE64() {
    }

    public static String encode(byte[] data) {
        // Null data throws NullPointerException.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
