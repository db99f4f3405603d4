/*
 * Produces a 256-bit hash on the shared Sha256Core engine, seeded with its own eight starting
 * words. init resets both the core and its block buffer. doFinal checks initialisation and output
 * room, pads, writes all eight state words and re-initialises.
 */
package com.melrinia.security.core;

public final class SHA256Digest extends Sha256Core {

    public static final int DIGEST_LENGTH = 256 / 8;

    public SHA256Digest() {
        super(new int[]{0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
            0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19});
    }

    @Override
    public final void init() {
        super.init();
        resetBlock();
    }

    public final void doFinal(byte[] output, int outOffset) {
        if (!isInitialized()) {
            throw new IllegalStateException("digest was not initialized");
        }
        // 32 bytes must fit from outOffset.
        if (output.length < outOffset + DIGEST_LENGTH) {
            throw new IllegalArgumentException("output buffer too short");
        }
        padMessage();

        int[] state = getHashState();
        // state[i] goes big-endian into bytes 4*i to 4*i+3, filling bytes 0 to 31.
        for (int i = 7; i >= 0; i--) {
            output[outOffset + (i << 2)] = (byte)(state[i] >> 24);
            output[outOffset + (i << 2) + 1] = (byte)(state[i] >>> 16);
            output[outOffset + (i << 2) + 2] = (byte)(state[i] >>> 8);
            output[outOffset + (i << 2) + 3] = (byte)(state[i]);
        }
        init();
    }

    public final int getDigestSize() {
        return DIGEST_LENGTH;
    }
}
