package com.melrinia.security.pkix.crypto;

import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;

public interface VerifyAdapter {

    /**
     * Returns whether signature matches data; failures other than a mismatch surface as
     * CryptoException.
     */
    boolean verify(
        byte[] data,
        byte[] signature) throws CryptoException;

    /**
     * Check this before getCertificate when no certificate may be attached.
     */
    boolean hasCertificate();

    Certificate getCertificate();

    AlgorithmIdentifier getSignatureAlgorithm();
}
