package com.melrinia.security.pkix.crypto;

import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.InputStream;

public interface DigestAdapter {

    /**
     * Returns the digest of the whole input in one call.
     */
    byte[] digest(byte[] data) throws CryptoException;

    /**
     * Returns the digest of everything read from the stream.
     */
    byte[] digest(InputStream in) throws CryptoException;

    AlgorithmIdentifier getDigestAlgorithm();
}
