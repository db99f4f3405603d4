package com.melrinia.security.pkix.crypto;

import com.melrinia.security.pkix.exception.CryptoException;

public interface CipherAdapter {

    /**
     * Decrypts the encrypted content of an EnvelopedData with the recipient's key.
     */
    byte[] decrypt(byte[] data) throws CryptoException;
}
