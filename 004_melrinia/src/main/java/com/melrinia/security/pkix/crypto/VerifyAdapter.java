package com.melrinia.security.pkix.crypto;

import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;

public interface VerifyAdapter {

    /**
     * Returns whether signature matches data; failures other than a mismatch surface as
     * PkixException.
     */
    boolean verify(
        byte[] data,
        byte[] signature) throws PkixException;

    /**
     * Check this before getCertificate when no certificate may be attached.
     */
    boolean hasCertificate();

    Certificate getCertificate();

    AlgorithmIdentifier getSignatureAlgorithm();
}
