/*
 * Generates DSA domain parameters p, q and g of a chosen bit length by searching over random
 * seeds. The constructor checks the strength, picks SHA-256 above 1024 bits and SHA-1 otherwise,
 * and sizes the word arrays. generateParameters repeatedly hashes a random seed into a candidate
 * subprime and keeps it only if it tests prime. It then hashes the incremented seed into candidate
 * primes until one has exactly the requested bit length and tests prime. computeGenerator then
 * fills the generator from that p and q, and the three arrays are passed to DSAParams.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

public class DSAParametersGenerator {

    /**
     * Hash engine used by digestBlock; inside generateParameters a local byte array of the same
     * name shadows it, so the field is reached there as this.digest.
     */
    private Digest digest;
    private SecureRandom random;
    private int strength;
    private int hashBits;
    private int wordCount;
    private boolean useSha256;
    /**
     * Full-width arithmetic helper; some divisions instead use a local BigInt of half this width
     * with a half-width divisor.
     */
    private BigInt bigInt;

    /**
     * Result arrays of wordCount ints; prime and generator are overwritten on each
     * generateParameters call, and the SHA-1 branch replaces subprime with a new array.
     */
    private int[] prime;
    private int[] subprime;
    private int[] generator;

    /**
     * @param strength desired bitlength of p: a multiple of 64 from 512 to 3072.
     *                 Above 1024 SHA-256 is used, otherwise SHA-1.
     */
    public DSAParametersGenerator(int strength, SecureRandom random) {
        // For example 2048 passes, 1000 fails because it is not a multiple of 64, and 3136 fails
        // as too large.
        if ((strength < 512 || strength > 3072) || (strength % 64 != 0)) {
            throw new IllegalArgumentException
                    ("strength must be from 512 - 3072 and a multiple of 64");
        }
        this.strength = strength;
        this.random = random;
        // A strength of exactly 1024 still uses SHA-1; 1088 is the first value that selects
        // SHA-256.
        if (strength > 1024) {
            digest = new SHA256Digest();
            hashBits = 256;
            useSha256 = true;
        } else {
            digest = new SHA1Digest();
            hashBits = 160;
            useSha256 = false;
        }
        digest.init();

        // Words of 32 bits, so 2048 bits gives 64 words and 1024 bits gives 32.
        wordCount = strength / 32;
        bigInt = new BigInt(wordCount);
        prime = new int[wordCount];
        subprime = new int[wordCount];
        generator = new int[wordCount];
    }

    /**
     * Hashes the whole seed and writes the digest at offset 0 of out, which must hold
     * getDigestSize bytes.
     */
    private void digestBlock(byte[] seed, byte[] out) {
        digest.update(seed, 0, seed.length);
        digest.doFinal(out, 0);
    }

    /**
     * Adds one to the array as a big-endian number, carrying while a byte wraps to zero; {0x00,
     * 0xFF} becomes {0x01, 0x00}, and all 0xFF bytes wrap to all zeros.
     */
    private static void increment(byte[] bytes) {
        for (int i = bytes.length - 1; i >= 0; --i) {
            bytes[i]++;
            if (bytes[i] != 0) {
                break;
            }
        }
    }

    /**
     * returns DSA parameters
     */
    public DSAParams generateParameters() {
        if (useSha256) {
            /*
             * FIPS 186-4, A.1.1.2
             */
            int digestLength = digest.getDigestSize();
            // Digest size in bits, 32 bytes giving 256.
            int hashSize = digestLength << 3;
            int seedLength = hashBits / 8; // 32 for SHA256, 20 for SHA1
            byte[] seed = new byte[seedLength];
            // For strength 2048 and a 256-bit hash, n = 2047 / 256 = 7 and b = 2047 % 256 = 255,
            // so eight blocks are hashed and only the low 255 bits of the last are kept.
            int n = (strength - 1) / hashSize;
            int b = (strength - 1) % hashSize;
            // Holds each hash output; this local shadows the digest field.
            byte[] digest = new byte[this.digest.getDigestSize()];
            int[] r = new int[wordCount];
            int[] r0 = new int[wordCount / 2];
            BigInt bigInt = new BigInt(wordCount / 2);
            while (true) {
                random.nextBytes(seed);
                digestBlock(seed, digest);

                // q = 2^(hashBits - 1) + r + 1 - (r mod 2)
                int[] field = Utils.fromByteArray(digest, strength / 32);
                int[] one = new int[wordCount];
                BigInt.shiftLeft(this.bigInt.getOne(), hashBits - 1, one);
                // The fourth argument receives the remainder, so r = hash mod 2^(hashBits - 1).
                this.bigInt.divide(field, one, null, r); // r
                // Turns the parity of r into the value 1 - (r mod 2), so the sum is always odd.
                // Even r adds 1 and odd r adds 0; for example r = 6 gives q = 2^255 + 7.
                this.bigInt.divide(r, this.bigInt.getTwo(), null, subprime); // r mod 2
                this.bigInt.subtract(this.bigInt.getOne(), subprime, subprime);
                this.bigInt.add(r, subprime, subprime);
                this.bigInt.add(one, subprime, subprime); // 2^(hashBits - 1) + r + 1 - (r mod 2)
                // A composite q discards this seed and the loop draws a new one.
                if (BigInt.isPrime(subprime)) {
                    // Works on a copy so the per-block increments leave the original seed
                    // unchanged.
                    byte[] seedPlusIndex = Utils.copy(seed);
                    // At most 4 * strength prime candidates per q, for example 8192 at 2048 bits;
                    // after that a new seed is drawn.
                    for (int counter = 0; counter < 4 * strength; counter++) {
                        int[] Wn = Utils.copy(this.bigInt.getZero());
                        int[] divide = new int[wordCount / 2];
                        int offset = 0;
                        // Builds W as the sum of n + 1 hash blocks, each shifted left by item *
                        // hashSize bits.
                        for (int item = 0; item <= n; item++) {
                            // offset = item * hashSize
                            increment(seedPlusIndex);
                            digestBlock(seedPlusIndex, digest);

                            int[] Wi = Utils.fromByteArray(digest, wordCount);
                            if (item == n) { // last operation
                                // keep only the low b bits of the last block
                                int[] cloneOne = new int[wordCount / 2];
                                BigInt.shiftLeft(bigInt.getOne(), b, cloneOne);
                                // Reduces the last block modulo 2^b with the half-width helper;
                                // the remainder is written over the second half of Wi's words.
                                bigInt.divide(Wi, cloneOne, null, divide);
                                System.arraycopy(divide, 0, Wi, wordCount / 2, divide.length);
                            }
                            BigInt.shiftLeft(Wi, offset, Wi);
                            this.bigInt.add(Wn, Wi, Wn);
                            offset += hashSize;
                        }

                        // end of step 11.3
                        int[] capX = new int[wordCount];
                        // Reuses one to hold 2^(strength - 1), so X = W + 2^(L-1).
                        BigInt.shiftLeft(this.bigInt.getOne(), strength - 1, one);
                        this.bigInt.add(Wn, one, capX);

                        // step 11.4
                        int[] doubleQ = new int[wordCount];
                        int[] c = new int[wordCount];
                        BigInt.shiftLeft(subprime, 1, doubleQ);
                        // The divisor 2q is copied into the half-width array r0 for use with the
                        // half-width helper.
                        System.arraycopy(doubleQ, wordCount / 2, r0, 0, r0.length);
                        // The remainder c = X mod 2q is written over the second half of c's words.
                        bigInt.divide(capX, r0, null, divide);
                        System.arraycopy(divide, 0, c, wordCount / 2, divide.length);

                        // step 11.5
                        this.bigInt.subtract(c, this.bigInt.getOne(), prime);
                        this.bigInt.subtract(capX, prime, prime);
                        // The subtraction can drop p below 2^(L-1), and the bit-length check
                        // rejects such a candidate before the primality test.
                        if (BigInt.bitLength(prime) == strength && BigInt.isPrime(prime)) {
                            computeGenerator();
                            return new DSAParams(prime, subprime, generator);
                        }
                    }
                }
            }
        } else {
            byte[] seed = new byte[20];
            byte[] buffer1 = new byte[20];
            byte[] buffer2 = new byte[20];
            byte[] buffer3 = new byte[20];
            // For 1024 bits, n = 1023 / 160 = 6 and V holds 128 bytes.
            int n = (strength - 1) / 160;
            byte[] V = new byte[strength / 8];
            int[] q = new int[wordCount];

            while (true) {
                random.nextBytes(seed);
                digestBlock(seed, buffer1);
                // buffer2 is allocated outside the loop, so each pass hashes the previous pass's
                // output plus one.
                increment(buffer2);
                digestBlock(buffer2, buffer2);

                /*
                 * q = SHA1(seed) ^ SHA1(buffer2 + 1),
                 * with the top bit and the lowest bit set
                 * */
                for (int i = 0; i != buffer3.length; i++) {
                    buffer3[i] = (byte) (buffer1[i] ^ buffer2[i]);
                }
                // The top bit forces a full 160-bit q and the low bit makes it odd.
                buffer3[0] |= 0x80;
                buffer3[19] |= 0x01;

                subprime = Utils.fromByteArray(buffer3, wordCount);
                if (BigInt.isPrime(subprime)) {
                    byte[] seedIndex = Utils.copy(seed);
                    // Block hashing starts from seed + 1, since each block increments again before
                    // hashing.
                    increment(seedIndex);

                    for (int counter = 0; counter < 4096; counter++) {
                        // Block k fills V from the end backwards, so block 0 takes the last 20
                        // bytes; at 1024 bits six blocks fill bytes 8 to 127.
                        for (int k = 0; k < n; k++) {
                            increment(seedIndex);
                            digestBlock(seedIndex, buffer1);
                            System.arraycopy(buffer1, 0, V, V.length - (k + 1) * buffer1.length, buffer1.length);
                        }
                        increment(seedIndex);
                        digestBlock(seedIndex, buffer1);
                        // The final block supplies only its last V.length - n * 20 bytes to the
                        // front of V; at 1024 bits that is 8 bytes taken from offset 12.
                        System.arraycopy(buffer1, buffer1.length -
                                (V.length - n * buffer1.length), V, 0, V.length - n * buffer1.length);

                        // Setting the top bit makes X at least 2^(L-1).
                        V[0] |= 0x80;
                        int[] data = Utils.fromByteArray(V, wordCount);
                        int[] twiceQ = new int[wordCount];
                        BigInt.shiftLeft(subprime, 1, twiceQ);
                        // The array q receives the remainder c = X mod 2q, then p = X - (c - 1).
                        bigInt.divide(data, twiceQ, null, q);
                        bigInt.subtract(q, this.bigInt.getOne(), q);
                        bigInt.subtract(data, q, prime);
                        if (BigInt.bitLength(prime) == strength && BigInt.isPrime(prime)) {
                            computeGenerator();
                            return new DSAParams(prime, subprime, generator);
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes f = (p - 1) / q, then draws a random value with p - 2 as the bound and raises it to
     * f modulo p. The draw repeats while the result has bit length 0 or 1, that is while it is 0
     * or 1.
     */
    private void computeGenerator() {
        int[] f = new int[wordCount];
        int[] pow = new int[wordCount];
        int[] g = new int[wordCount];
        int[] divide = new int[wordCount / 2];
        BigInt bigInt = new BigInt(wordCount / 2);
        GFp field = new GFp(prime);
        this.bigInt.subtract(prime, this.bigInt.getOne(), f);
        // q is copied into a half-width array as divisor for the half-width helper; the third
        // argument receives the quotient.
        System.arraycopy(subprime, wordCount / 2, divide, 0, divide.length);
        bigInt.divide(f, divide, f, null);
        this.bigInt.subtract(prime, this.bigInt.getTwo(), pow);
        while (true) {
            this.bigInt.getRandomNumber(random, pow, g);
            field.modPow(g, f, generator);
            if (BigInt.bitLength(generator) > 1) {
                break;
            }
        }
    }
}
