/*
 * Produces pseudo-random bytes by hashing a 32-byte state with the GOST R 34.11 digest. Each
 * 32-byte output block is the digest of the state, and the state then becomes state + block + 1
 * modulo 2^256. An instance seeds itself on its first byte from one shared static seeder instance.
 * That seeder is seeded once from SecureRandom.getSeed, or from SecureSeeder if that throws.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

/**
 * Pseudo-random generator built on the GOST R 34.11 digest.
 */
public final class SecurePRNG {

    private GOST3411Digest digest;
    private static final byte[] DIGEST_SYNC = new byte[32]; // zeros
    private byte[] state;
    private byte[] out;
    /**
     * Read position in out; 32 means the block is used up, so the next byte hashes a new one.
     */
    private int outOff;
    private boolean initialized = false;
    private static SecurePRNG seeder;

    public SecurePRNG() {
        digest = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);
        digest.init(DIGEST_SYNC);
    }

    /**
     * updates seed of PRNG
     */
    public synchronized void updateSeed(byte[] seed) {
        // The new state is the digest of the seed followed by the old state, or of the seed alone
        // when first seeded; setting outOff to 32 drops output left over from the old state.
        digest.update(seed, 0, seed.length);
        if (state != null) {
            digest.update(state, 0, 32);
        }
        state = digest.doFinal();
        outOff = 32;
    }

    /**
     * fill buffer with random data
     */
    public void nextBytes(byte[] buf) {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = nextByte();
        }
    }

    /**
     * fill buffer with random data
     */
    void nextIntegers(int[] buf) {
        nextIntegers(buf, 0, buf.length);
    }

    /**
     * fill buffer with random data
     */
    void nextIntegers(int[] buf, int off, int len) {
        // Packs four bytes per int with the first byte highest: bytes 0x12, 0x34, 0x56, 0x78 give
        // 0x12345678.
        for (int i = off, I = off + len; i < I; i++) {
            int x = 0;
            for (int j = 0; j < 4; j++) {
                x <<= 8;
                x |= nextByte() & 0xff;
            }
            buf[i] = x;
        }
    }

    // blocking invocation
    private synchronized byte nextByte() {
        if (!initialized) {
            init();
        }
        if (outOff == 32) {
            digest.update(state, 0, 32);
            out = digest.doFinal();
            updateState();
            outOff = 0;
        }
        return out[outOff++];
    }

    /* state = state + out + 1 (little-endian, 256 bits) */
    private void updateState() {
        // Adds byte by byte from index 0 with carry k. For example, state[0] = 0xFF, out[0] = 0x01
        // and the initial 1 give k = 257, storing 0x01 and carrying 1. The result equals the old
        // state only when out + 1 wraps to zero, which happens when out is all 0xFF.
        boolean allEq = true;
        int k = 1;
        for (int i = 0; i < 32; i++) {
            k += (state[i] & 0xff) + (out[i] & 0xff);
            byte b = (byte) k;
            k >>= 8;
            allEq &= state[i] == b;
            state[i] = (byte) b;
        }
        // the state must not stay unchanged
        if (allEq) {
            ++state[0];
        }
    }

    private void init() {
        byte[] seed = new byte[32];
        initSeeder();
        seeder.nextBytes(seed);
        updateSeed(seed);
        initialized = true;
    }
    
    private static synchronized void initSeeder() {
        if (seeder == null) {
        	byte[] seed;
        	try {
        		seed = SecureRandom.getSeed(32);
        	} catch (Throwable e) {
        		seed = new byte[32];
        		SecureSeeder.nextSeed(seed);
        	}
            seeder = new SecurePRNG();
            seeder.updateSeed(seed);
            // Set directly so the seeder's own nextByte never calls init, which would otherwise
            // call nextBytes on the seeder itself and recurse without end.
            seeder.initialized = true;
        }
    }
}
