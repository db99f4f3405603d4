package com.melrinia.security.cipher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * DSTU 4145 signatures of the key files and tokens, in polynomial and optimal normal basis.
 */
class DsaSignerTest {

    @Test
    void signatureVerifiesAndTamperedHashIsRefused() {
        for (ECDomain domain : new ECDomain[] { ECDomain.domain257A, ECDomain.domain173C }) {
            PrngGenerator random = new PrngGenerator(new byte[40]);
            EcKeyPairGenerator keys = new EcKeyPairGenerator(domain, random);
            keys.generate();
            byte[] hash = new byte[32];
            hash[31] = 7;

            DsaSigner signer = new DsaSigner();
            signer.initSign(keys.getPrivateKey(), random);
            byte[] signature = signer.sign(hash);

            DsaSigner verifier = new DsaSigner();
            // the key as a certificate carries it: the compressed point
            verifier.initVerify(new PublicKey2(domain, keys.getPublicKey().getEncodedCompressed()));
            assertTrue(verifier.verify(hash, signature));
            hash[31] ^= 1;
            assertFalse(verifier.verify(hash, signature));
        }
    }

    @Test
    void precomputedTableOfAnotherPublicKeyIsRefused() {
        PublicKeyParams key = new PublicKeyParams(DomainParameters.paramSet3, new byte[] { 2 });
        PublicKeyParams other = new PublicKeyParams(DomainParameters.paramSet3, new byte[] { 3 });
        key.precompute(1);
        byte[] table = key.getPrecomputedBytes();
        key.loadPrecomputed(table);
        assertThrows(IllegalArgumentException.class, () -> other.loadPrecomputed(table));
    }
}
