/*
 * Produces a 224-bit hash on the shared Sha256Core engine. It differs from SHA256Digest only in
 * the eight starting words given to the core and in writing out just the first seven state words.
 * doFinal pads, writes the output and re-initialises.
 */
package com.melrinia.security.core;

public final class SHA224Digest extends Sha256Core {

    /**
     * 32 - 4 = 28 bytes, one 32-bit word shorter than SHA256Digest.
     */
    public static final int DIGEST_LENGTH = SHA256Digest.DIGEST_LENGTH - 32 / 8;

    public SHA224Digest() {
        super(new int[]{0xc1059ed8, 0x367cd507, 0x3070dd17, 0xf70e5939,
            0xffc00b31, 0x68581511, 0x64f98fa7, 0xbefa4fa4});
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
        if (output.length <  outOffset + DIGEST_LENGTH) {
            throw new IllegalArgumentException("output buffer too short");
        }
        padMessage();

        int[] state = getHashState();
        // Indices 6 down to 0 give 7 × 4 = 28 bytes; state[7] is computed but not output.
        for (int i = 6; i >= 0; i--) {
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
