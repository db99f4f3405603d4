/*
 * Checks the core crypto classes against fixed expected outputs, against the JDK's MessageDigest,
 * Cipher and Mac, and against Bouncy Castle's GOST 28147 engine and MAC using its D-TEST S-box.
 * Each signature test generates keys from a SecurePRNG, signs a digest and verifies it. It then
 * changes one bit of the digest or the signature, or swaps in another key, and expects
 * verification to fail. Further tests cover edge cases in big-number and GF(2^m) arithmetic, a
 * P-521 public key's encoded precomputation, rebuilding normal-basis DSTU parameters, and cipher
 * and HMAC objects reinitialised in mid-use. hash() is the shared GOST 34.11 helper and returns
 * the digest byte-reversed.
 */
package com.melrinia.security.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.GOST28147Engine;
import org.bouncycastle.crypto.macs.GOST28147Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithSBox;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

/**
 * Known answers for GOST 28147-89 and GOST 34.11, and sign/verify round trips through the core's
 * own classes. DEFAULT_1 is the S-box of the GOST 34.11-94 test parameter set.
 */
class CoreCryptoTest {

    /**
     * KEY is 32 bytes, the key length of GOST 28147 and of AES-256; DATA is 24 bytes, which makes
     * three 8-byte GOST blocks and one and a half 16-byte AES blocks.
     */
    private static final byte[] KEY = Hex.decode("546d203368656c326973652073736e62206167796967747473656865202c3d73");
    private static final byte[] DATA = Hex.decode("4e6f77206973207468652074696d6520666f7220616c6c20");

    /**
     * Used by the known-answer test and by the signature tests, so every digest here comes in the
     * byte order the expected hex strings are written in.
     */
    private static byte[] hash(String message) {
        GOST3411Digest digest = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);
        digest.init();
        byte[] m = message.getBytes(StandardCharsets.US_ASCII);
        digest.update(m, 0, m.length);
        // the core writes the digest least significant byte first; the standard prints it the other way
        return Utils.swap(digest.doFinal());
    }

    @Test
    void gost3411MatchesTheStandardExamples() {
        // The two messages are 32 and 50 bytes long: the first fills exactly one 32-byte block,
        // while the second leaves an 18-byte partial block, so both the full-block and the
        // padded-final-block paths run.
        assertArrayEquals(Hex.decode("b1c466d37519b82e8319819ff32595e047a28cb6f83eff1c6916a815a637fffa"),
                hash("This is message, length=32 bytes"));
        assertArrayEquals(Hex.decode("471aba57a60a770d3a76130635c1fbea4ef14de51f78b4ae57dd893b62f55208"),
                hash("Suppose the original message has length = 50 bytes"));
    }

    @Test
    void digestEngineMatchesTheJdkDigests() throws Exception {
        // Bytes i*7 mod 256 over 300 bytes make 4 full 64-byte blocks plus 44 bytes for SHA-1 and
        // SHA-256, and 2 full 128-byte blocks plus 44 bytes for SHA-384 and SHA-512.
        byte[] message = new byte[300];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) (i * 7);
        }
        int[] types = {DigestEngine.SHA1, DigestEngine.SHA256, DigestEngine.SHA384, DigestEngine.SHA512};
        String[] names = {"SHA-1", "SHA-256", "SHA-384", "SHA-512"};
        for (int i = 0; i < types.length; i++) {
            DigestEngine engine = new DigestEngine(types[i]);
            engine.init();
            engine.update(message, 0, message.length);
            // The algorithm name is passed as the failure message, so a mismatch names the digest
            // that failed.
            assertArrayEquals(MessageDigest.getInstance(names[i]).digest(message), engine.doFinal(), names[i]);
        }
    }

    @Test
    void gost28147EcbAndMacMatchAnIndependentEngine() {
        // DEFAULT_1 here is compared with the D-TEST S-box of Bouncy Castle, so the match relies
        // on both naming the same table.
        GOST28147CipherECB ecb = new GOST28147CipherECB(GOST28147CipherParams.DEFAULT_1);
        ecb.init(GOST28147CipherECB.ENCRYPT, new GOST28147SecretKey(KEY));
        byte[] cipherText = new byte[DATA.length];
        ecb.crypt(DATA, 0, cipherText, 0, DATA.length);

        GOST28147Engine engine = new GOST28147Engine();
        engine.init(true, new ParametersWithSBox(new KeyParameter(KEY), GOST28147Engine.getSBox("D-TEST")));
        byte[] expected = new byte[DATA.length];
        // Bouncy Castle encrypts one 8-byte block per call, so the loop visits offsets 0, 8 and 16
        // of the 24 bytes.
        for (int i = 0; i < DATA.length; i += 8) {
            engine.processBlock(DATA, i, expected, i);
        }
        assertArrayEquals(expected, cipherText);

        // Re-initialising the same object for DECRYPT must exactly undo the encryption.
        ecb.init(GOST28147CipherECB.DECRYPT, new GOST28147SecretKey(KEY));
        byte[] plain = new byte[DATA.length];
        ecb.crypt(cipherText, 0, plain, 0, plain.length);
        assertArrayEquals(DATA, plain);

        GOST28147CipherMAC mac = new GOST28147CipherMAC(GOST28147CipherParams.DEFAULT_1);
        mac.init(new GOST28147SecretKey(KEY));
        mac.update(DATA, 0, DATA.length);
        GOST28147Mac bcMac = new GOST28147Mac();
        bcMac.init(new ParametersWithSBox(new KeyParameter(KEY), GOST28147Engine.getSBox("D-TEST")));
        bcMac.update(DATA, 0, DATA.length);
        // GOST28147Mac produces a 4-byte MAC by default, the length that doFinal of
        // GOST28147CipherMAC is compared at.
        byte[] expectedMac = new byte[4];
        bcMac.doFinal(expectedMac, 0);
        assertArrayEquals(expectedMac, mac.doFinal());
    }

    @Test
    void gost34310SignatureVerifiesAndFailsForAnotherHash() {
        SecurePRNG prng = new SecurePRNG(new byte[40]);
        GOST3410KeyPairGenerator generator = new GOST3410KeyPairGenerator(GOST3410Params.DEFAULT_1, prng);
        generator.generate();
        byte[] digest = hash("This is message, length=32 bytes");
        GOST3410Sign sign = new GOST3410Sign();
        sign.initSign(generator.getPrivate(), prng);
        byte[] signature = sign.sign(digest);
        sign.initVerify(generator.getPublic());
        assertTrue(sign.verify(digest, signature));
        // Flipping the low bit of the last digest byte must break verification.
        digest[digest.length - 1] ^= 1;
        assertFalse(sign.verify(digest, signature));
    }

    @Test
    void gost34102001KeyMatchesRfc5832AndSignatureVerifies() {
        GOST3410ECPrivateKey privateKey = new GOST3410ECPrivateKey(GOST3410ECParams.DEFAULT_1,
                Hex.decode("7a929ade789bb9be10ed359dd39a72c11b60961f49397eee1d19ce9891ec3b28"));
        // The public key is derived from the fixed private key and compared with published
        // coordinates, one coordinate at a time.
        GOST3410ECPublicKey publicKey = GOST3410ECKeyPairGenerator.getPublicByPrivate(privateKey);
        assertArrayEquals(Hex.decode("7f2b49e270db6d90d8595bec458b50c58585ba1d4e9b788f6689dbd8e56fd80b"), publicKey.getQx());
        assertArrayEquals(Hex.decode("26f1b489d6701dd185c8413a977b3cbbaf64d1c593d26627dffb101a87ff77da"), publicKey.getQy());

        byte[] digest = hash("This is message, length=32 bytes");
        GOST3410ECSign sign = new GOST3410ECSign();
        sign.initSign(privateKey, new SecurePRNG(new byte[40]));
        byte[] signature = sign.sign(digest);
        sign.initVerify(publicKey);
        assertTrue(sign.verify(digest, signature));
        // One flipped bit in the first signature byte must make verification fail.
        signature[0] ^= 1;
        assertFalse(sign.verify(digest, signature));
    }

    @Test
    void dstu4145SignatureVerifiesInBothBasesAndFailsForAnotherKey() {
        SecurePRNG prng = new SecurePRNG(new byte[40]);
        byte[] digest = hash("Suppose the original message has length = 50 bytes");
        // DEFAULT_11 is the normal-basis set, as a later test names it onb; one prng feeds both
        // passes and all generate and sign calls.
        for (DSTU4145ECParams params : new DSTU4145ECParams[] {DSTU4145ECParams.DEFAULT_1, DSTU4145ECParams.DEFAULT_11}) {
            DSTU4145ECKeyPairGenerator generator = new DSTU4145ECKeyPairGenerator(params, prng);
            generator.generate();
            DSTU4145ECSign sign = new DSTU4145ECSign();
            sign.initSign(generator.getPrivate(), prng);
            byte[] signature = sign.sign(digest);
            sign.initVerify(generator.getPublic());
            assertTrue(sign.verify(digest, signature));

            // A second generate() makes a new pair, and the signature from the old key must not
            // verify under its public key.
            generator.generate();
            sign.initVerify(generator.getPublic());
            assertFalse(sign.verify(digest, signature));
        }
    }

    @Test
    void smallPrimeInATwoWordArrayAndTruncationAtAWordBoundary() {
        // without the direct check the base draw over the empty range [2, 2) never ends
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> BigInt.isPrime(new int[] {0, 3})));
        int[] value = {-1, -1};
        // Truncating to 32 bits keeps only the lowest word, so index 0 becomes 0 and index 1 stays
        // all ones.
        BigInt.truncate(value, 32);
        assertArrayEquals(new int[] {0, -1}, value);
    }

    @Test
    void dstuMultipleJustBelowTheOrderIsTheNegatedSmallMultiple() {
        // n = 13 mod 32, so n - 26 ends in the wNAF digit -13, added while the sum is already -13G
        DSTU4145ECParams params = DSTU4145ECParams.DEFAULT_1;
        DstuPointMultiplier multiplier = new DstuPointMultiplier(params);
        LongProjectivePoint g = params.getBasePoint();
        int[] n = params.getNWords();
        int[] small = new int[n.length];
        // Words are most significant first, so 26 sits in the last word; k = n - 26, so kG is the
        // negation of 26G, with the same x and a y that differs by x.
        small[n.length - 1] = 26;
        int[] k = new int[n.length];
        new BigInt(n.length).subtract(n, small, k);
        // near and far receive the results; each multiply gets a new point copied from g's
        // coordinates as its input.
        LongProjectivePoint near = new LongProjectivePoint(g.getX(), g.getY());
        LongProjectivePoint far = new LongProjectivePoint(g.getX(), g.getY());
        multiplier.multiply(new LongProjectivePoint(g.getX(), g.getY()), small, near);
        multiplier.multiply(new LongProjectivePoint(g.getX(), g.getY()), k, far);
        assertArrayEquals(near.getX(), far.getX());
        // -(x, y) = (x, x + y)
        GF2m.add(near.getX(), near.getY(), near.getY());
        assertArrayEquals(near.getY(), far.getY());
    }

    @Test
    void p521PublicKeyPrecomputationIsReadBack() {
        // 521 bits need 17 words of 32 bits, that is 544 bits, leaving 23 unused bits in the top
        // word.
        ECDSAParams params = ECDSAParams.getParams(521);
        IntProjectivePoint g = params.getBasePoint();
        ECDSAPublicKey key = new ECDSAPublicKey(params, new IntProjectivePoint(g.getX(), g.getY()));
        // Level 3 precomputation is set on one key, its encoding is loaded into a second key for
        // the same point, and that key must encode back identical bytes.
        key.setOptLevel(3);
        byte[] data = key.getOptData();
        ECDSAPublicKey copy = new ECDSAPublicKey(params, new IntProjectivePoint(g.getX(), g.getY()));
        copy.setOptData(data);
        assertArrayEquals(data, copy.getOptData());
    }

    @Test
    void normalBasisParametersAreRebuiltFromTheirBytes() {
        DSTU4145ECParams onb = DSTU4145ECParams.DEFAULT_11;
        // getParams rebuilds the set from m, a, b, n and the base point, and the result must be
        // equal to DEFAULT_11.
        DSTU4145ECParams rebuilt = DSTU4145ECParams.getParams(onb.getM(), onb.getA(), onb.getB(), onb.getN(),
                onb.getPx(), onb.getPy());
        assertTrue(onb.equals(rebuilt));
        byte[] badY = onb.getPy();
        // A y with its last bit flipped no longer pairs with Px, so getParams must reject it with
        // IllegalArgumentException.
        badY[badY.length - 1] ^= 1;
        assertThrows(IllegalArgumentException.class,
                () -> DSTU4145ECParams.getParams(onb.getM(), onb.getA(), onb.getB(), onb.getN(), onb.getPx(), badY));
    }

    @Test
    void aesReinitAfterAPartialBlockEncryptsOnlyTheNewMessage() throws Exception {
        AESSecretKey key = new AESSecretKey(KEY);
        AESCipherECB aes = new AESCipherECB();
        // Five bytes left over from the first init stay buffered as a partial block; the second
        // init must drop them, or they would lead the next output.
        aes.init(CipherBase.ENCRYPT, key, CipherBase.PKCS7_PADDING);
        aes.update(DATA, 0, new byte[16], 0, 5);
        aes.init(CipherBase.ENCRYPT, key, CipherBase.PKCS7_PADDING);
        byte[] out = new byte[32];
        // From 24 input bytes, update emits one 16-byte block, and doFinal pads the other 8 into a
        // second block: 32 bytes in all, the size of out.
        int length = aes.update(DATA, 0, out, 0, DATA.length);
        length += aes.doFinal(out, length);

        // PKCS5Padding on AES in the JDK is the same 16-byte block padding as PKCS7_PADDING here.
        Cipher jdk = Cipher.getInstance("AES/ECB/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        assertArrayEquals(jdk.doFinal(DATA), java.util.Arrays.copyOf(out, length));
    }

    @Test
    void hmacReinitWithAKeyLongerThanABlockMatchesTheJdk() throws Exception {
        // 100 bytes is longer than SHA-256's 64-byte block, so HMAC first hashes the key down to
        // 32 bytes; the earlier init with KEY must leave nothing behind.
        byte[] longKey = new byte[100];
        HMac hmac = new HMac(HMac.SHA256);
        hmac.init(new HMacKey(KEY));
        hmac.init(new HMacKey(longKey));
        hmac.update(DATA, 0, DATA.length);

        Mac jdk = Mac.getInstance("HmacSHA256");
        jdk.init(new SecretKeySpec(longKey, "HmacSHA256"));
        assertArrayEquals(jdk.doFinal(DATA), hmac.doFinal());
    }

    @Test
    void divisionWhoseDividendTopWordEqualsTheDivisorTopWordMatchesBigInteger() {
        // 0x80000000 C0000000 0... divided by 0x80000000 F0000000 0...
        int[] dividend = new int[64];
        int[] divisor = new int[32];
        dividend[0] = divisor[0] = 0x80000000;
        dividend[1] = 0xC0000000;
        divisor[1] = 0xF0000000;
        int[] quotient = new int[64];
        int[] remainder = new int[32];
        // The same words as the division test in the cipher package, here through BigInt.divide;
        // the quotient gets as many words as the dividend, and the remainder as many as the
        // divisor.
        new BigInt(32).divide(dividend, divisor, quotient, remainder);
        BigInteger[] expected = new BigInteger(1, Utils.toByteArray(dividend, 256))
                .divideAndRemainder(new BigInteger(1, Utils.toByteArray(divisor, 128)));
        assertEquals(expected[0], new BigInteger(1, Utils.toByteArray(quotient, 256)));
        assertEquals(expected[1], new BigInteger(1, Utils.toByteArray(remainder, 128)));
    }
}
