/*
 * Signs a 32-byte hash with a freshly generated key on two domains and verifies it through a
 * public key rebuilt from its compressed encoding, then expects a one-bit change to the hash to be
 * refused. Precomputed tables exported from one key load back into that same key but are rejected
 * by a key with another value, for both PublicKeyParams and PublicKey2. The last test checks a
 * wide division of hand-picked words against java.math.BigInteger.
 */
package com.melrinia.security.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

import com.melrinia.security.core.Utils;

/**
 * DSTU 4145 signatures of the key files and tokens, in polynomial and optimal normal basis, and
 * the big-number arithmetic and public key tables of the cipher library.
 */
class DsaSignerTest {

    @Test
    void signatureVerifiesAndTamperedHashIsRefused() {
        for (ECDomain domain : new ECDomain[] { ECDomain.domain257A, ECDomain.domain173C }) {
            // One random source feeds both key generation and signing, so the signer draws from
            // the state that generate() leaves behind.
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
            // Flipping the low bit turns the last byte from 7 into 6, a different hash that the
            // signature must not match.
            hash[31] ^= 1;
            assertFalse(verifier.verify(hash, signature));
        }
    }

    @Test
    void precomputedTablesOfAnotherPublicKeyAreRefused() {
        PublicKeyParams key = new PublicKeyParams(DomainParameters.paramSet3, new byte[] { 2 });
        PublicKeyParams other = new PublicKeyParams(DomainParameters.paramSet3, new byte[] { 3 });
        key.precompute(1);
        byte[] table = key.getPrecomputedBytes();
        // Loading the table back into its own key must succeed, so the later throw comes from the
        // key mismatch and not from the table format.
        key.loadPrecomputed(table);
        assertThrows(IllegalArgumentException.class, () -> other.loadPrecomputed(table));

        PrngGenerator random = new PrngGenerator(new byte[40]);
        EcKeyPairGenerator keys = new EcKeyPairGenerator(ECDomain.domain257A, random);
        keys.generate();
        PublicKey2 point = keys.getPublicKey();
        // A second generate() replaces the generator's pair, so otherPoint comes from a second
        // draw.
        keys.generate();
        PublicKey2 otherPoint = keys.getPublicKey();
        point.multiplyPoint(1);
        byte[] pointTable = point.getPrecomputedEncoded();
        point.setEncodedPoint(pointTable);
        assertThrows(IllegalArgumentException.class, () -> otherPoint.setEncodedPoint(pointTable));
    }

    @Test
    void divisionWhoseDividendTopWordEqualsTheDivisorTopWordMatchesBigInteger() {
        // 0x80000000 C0000000 0... divided by 0x80000000 F0000000 0...
        int[] dividend = new int[64];
        int[] divisor = new int[32];
        // Index 0 is the most significant word, as the hex in the comment above reads; the sizes
        // 256 and 128 passed to Utils.toByteArray are the byte lengths of 64 and 32 words.
        dividend[0] = divisor[0] = 0x80000000;
        dividend[1] = 0xC0000000;
        divisor[1] = 0xF0000000;
        int[] quotient = new int[64];
        int[] remainder = new int[32];
        new BigIntCore(32).divideWide(dividend, divisor, quotient, remainder);
        // BigInteger with signum 1 reads the bytes as an unsigned magnitude, so the top bit of
        // 0x80000000 does not make either value negative.
        BigInteger[] expected = new BigInteger(1, Utils.toByteArray(dividend, 256))
                .divideAndRemainder(new BigInteger(1, Utils.toByteArray(divisor, 128)));
        assertEquals(expected[0], new BigInteger(1, Utils.toByteArray(quotient, 256)));
        assertEquals(expected[1], new BigInteger(1, Utils.toByteArray(remainder, 128)));
    }
}
