package com.melrinia.security.pkix.crypto;

public interface DigestAdapter {

    /**
     * Returns the digest of the whole input in one call.
     */
    byte[] digest(byte[] data);
}
