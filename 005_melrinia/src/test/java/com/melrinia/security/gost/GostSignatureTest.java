package com.melrinia.security.gost;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/**
 * The GOST 34.310 steps of SignTest (key pair, hash, sign, verify) through the built factory.
 */
class GostSignatureTest {

    @Test
    void keyPairSignsAndVerifies() {
        CryptoFactory.init("std");
        CryptoFactory factory = CryptoFactory.getInstance();
        GostDomainParams params = GostDomainParams.SET_C;

        byte[] seed = new byte[32];
        factory.newRandom().setKey(seed);
        GostPrng keys = factory.createSignerFor(params);
        keys.setSeed(seed);
        keys.reseed();
        byte[] privateKey = keys.getSeed();
        byte[] publicKey = keys.getState();
        assertEquals(params.getA().modPow(new BigInteger(1, privateKey), params.getP()), new BigInteger(1, publicKey));
        assertArrayEquals(publicKey, keys.generate(privateKey));

        GostDigest2 digest = factory.getDefaultDigest();
        digest.setKey(new byte[32]);
        digest.update(new byte[1024]);
        byte[] hash = digest.doFinal();

        AeadCipher signer = factory.createCipherFor(params);
        signer.setKey(privateKey);
        byte[] signature = signer.processBlock(hash);
        AeadCipher verifier = factory.createCipherFor(params);
        verifier.setNonce(publicKey);
        assertTrue(verifier.verify(hash, signature));
        hash[0] ^= 1;
        assertFalse(verifier.verify(hash, signature));
    }
}
