/*
 * Checks GOST signing in two ways. The first runs the SignTest console program and counts its
 * success lines in captured standard output. The second signs a hash directly with the first
 * engine from CryptoTestUtils and confirms that the signature no longer verifies once the hash
 * changes.
 */
package com.melrinia.security.gost.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrinia.security.gost.AeadCipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.GostDomainParams;
import com.melrinia.security.gost.GostPrng;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SignTestTest {

    @Test
    void signsAndVerifiesThroughTheBuiltFactory() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush pushes each println into buf as it happens, so the whole run is there when buf
        // is read.
        System.setOut(new PrintStream(buf, true));
        try {
            SignTest.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of matches even when the text ends with the marker; "aXa" split on "X" gives 2 pieces,
        // one match.
        String out = buf.toString();
        // the std engine paired with itself: four signatures, each verified twice
        assertEquals(8, out.split("Signature OK!", -1).length - 1, out);
        assertTrue(out.trim().endsWith("=== End of signature test. SUCCESS! ==="), out);
    }

    @Test
    void signatureOfOtherHashIsRefused() {
        CryptoFactory factory = CryptoTestUtils.getEngines()[0];
        GostPrng keys = factory.createSignerFor(GostDomainParams.SET_C);
        byte[] seed = new byte[32];
        factory.newRandom().setKey(seed);
        keys.setSeed(seed);
        keys.reseed();
        AeadCipher signer = factory.createCipherFor(GostDomainParams.SET_C);
        byte[] hash = new byte[32];
        // The signer's key is the generator's seed as it stands after reseed.
        signer.setKey(keys.getSeed());
        byte[] signature = signer.processBlock(hash);
        // Only the first byte changes, and that alone makes verify refuse the signature made over
        // the original hash.
        hash[0] = 1;
        signer.setNonce(keys.getState());
        assertFalse(signer.verify(hash, signature));
    }
}
