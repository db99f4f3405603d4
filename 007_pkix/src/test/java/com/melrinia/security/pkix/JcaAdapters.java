package com.melrinia.security.pkix;

import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;

/**
 * Test adapters over the JDK: SHA-256 digests and SHA256withRSA verification with the key of a
 * certificate.
 */
final class JcaAdapters {

    private JcaAdapters() {
    }

    /**
     * Loads name relative to this class's package; a missing resource makes getResourceAsStream
     * return null, so readAllBytes throws NullPointerException.
     */
    static byte[] resource(String name) throws IOException {
        try (InputStream in = JcaAdapters.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    static final class Sha256 implements DigestAdapter {
        @Override
        public byte[] digest(byte[] data) throws CryptoException {
            // The array form goes through the stream form, so both hash alike.
            return digest(new ByteArrayInputStream(data));
        }

        @Override
        public byte[] digest(InputStream in) throws CryptoException {
            try {
                // A new MessageDigest per call, so calls share no state; JDK failures surface as
                // CryptoException.
                return MessageDigest.getInstance("SHA-256").digest(in.readAllBytes());
            } catch (GeneralSecurityException | IOException e) {
                throw new CryptoException(e);
            }
        }

        @Override
        public AlgorithmIdentifier getDigestAlgorithm() {
            // The OID of SHA-256, matching the algorithm used in digest.
            return new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1");
        }
    }

    static final class RsaVerifier implements VerifyAdapter {
        private final Certificate certificate;
        private final PublicKey key;

        /**
         * Parsed twice: by this library for getCertificate, and by the JDK for the PublicKey that
         * Signature needs.
         */
        RsaVerifier(byte[] encodedCert) throws Exception {
            certificate = Certificate.getInstance(encodedCert);
            key = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encodedCert)).getPublicKey();
        }

        @Override
        public boolean verify(byte[] data, byte[] signature) throws CryptoException {
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initVerify(key);
                s.update(data);
                return s.verify(signature);
            } catch (GeneralSecurityException e) {
                throw new CryptoException(e);
            }
        }

        @Override
        public boolean hasCertificate() {
            return true;
        }

        @Override
        public Certificate getCertificate() {
            return certificate;
        }

        @Override
        public AlgorithmIdentifier getSignatureAlgorithm() {
            // The OID of sha256WithRSAEncryption, matching SHA256withRSA in verify.
            return new AlgorithmIdentifier("1.2.840.113549.1.1.11");
        }
    }
}
