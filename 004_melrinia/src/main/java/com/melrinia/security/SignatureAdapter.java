/*
 * Base for signers whose private key lives in a key storage. The storage key supplies the public
 * key bytes for verification, the certificate list and the algorithm parameters. PKIX decoding
 * errors become a CryptoException in verify and an IllegalStateException in the getters.
 */
package com.melrinia.security;

import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

import java.util.Vector;

/**
 * Base of the signers that sign with a key held in a key storage: verification, the certificate
 * and the signature algorithm come from the key itself.
 */
public abstract class SignatureAdapter implements com.melrinia.security.pkix.crypto.SignatureAdapter {

    protected final StorageKey privateKey;

    protected SignatureAdapter(StorageKey privateKey) {
        this.privateKey = privateKey;
    }

    public boolean verify(byte[] data, byte[] signature) throws CryptoException {
        try {
            // The public key is decoded again from the storage key's bytes on every call; nothing
            // is cached.
            SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(privateKey.getSubjectPublicKeyBytes());
            // Verification uses the algorithm identifier that getSignatureAlgorithm decodes from
            // the key's parameters.
            return new GostVerifier(getSignatureAlgorithm(), info, (byte) 0).verify(data, signature);
        } catch (PKIXException e) {
            throw new CryptoException(e);
        }
    }

    public boolean hasCertificate() {
        Vector certificates = privateKey.getCertificates();
        // A missing list and an empty one both mean there is no certificate.
        return certificates != null && !certificates.isEmpty();
    }

    public Certificate getCertificate() {
        // With no certificate the result is null, not an exception.
        if (!hasCertificate())
            return null;
        try {
            // Only the first encoded certificate in the key's list is decoded.
            return Certificate.getInstance((byte[]) privateKey.getCertificates().firstElement());
        } catch (PKIXException e) {
            throw new IllegalStateException(e);
        }
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        try {
            return AlgorithmIdentifier.getInstance(privateKey.getParams());
        } catch (PKIXException e) {
            throw new IllegalStateException(e);
        }
    }
}
