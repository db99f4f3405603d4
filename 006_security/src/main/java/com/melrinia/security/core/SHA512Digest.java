/*
 * Produces a 512-bit hash on the WordDigest64 engine, seeded with eight 64-bit starting words; the
 * init override only delegates to the base. doFinal checks that the digest was initialised and
 * that 64 bytes fit from outOffset. It then pads, writes every state word big-endian and restores
 * the starting state for the next message.
 */
package com.melrinia.security.core;

public final class SHA512Digest extends WordDigest64 {

    public SHA512Digest() {
        super(new long[]{0x6a09e667f3bcc908L, 0xbb67ae8584caa73bL,
            0x3c6ef372fe94f82bL, 0xa54ff53a5f1d36f1L, 0x510e527fade682d1L,
            0x9b05688c2b3e6c1fL, 0x1f83d9abfb41bd6bL, 0x5be0cd19137e2179L});
    }

    @Override
    public final void init() {
        super.init();
    }

    public final void doFinal(byte[] output, int outOffset) {
        if (!isInitialized()) {
            throw new IllegalStateException("digest was not initialized");
        }
        if (output.length < outOffset + 512 / 8) {
            throw new IllegalArgumentException("output buffer too short");
        }
        padMessage();

        long[] state = getHashState();
        // state[i] fills bytes 8*i to 8*i+7, most significant byte first, so state[1] lands in
        // bytes 8 to 15.
        for (int i = 7; i >= 0; i--) {
            output[outOffset + (i << 3)] = (byte)(state[i] >>> 56);
            output[outOffset + (i << 3) + 1] = (byte)(state[i] >>> 48);
            output[outOffset + (i << 3) + 2] = (byte)(state[i] >>> 40);
            output[outOffset + (i << 3) + 3] = (byte)(state[i] >>> 32);
            output[outOffset + (i << 3) + 4] = (byte)(state[i] >>> 24);
            output[outOffset + (i << 3) + 5] = (byte)(state[i] >>> 16);
            output[outOffset + (i << 3) + 6] = (byte)(state[i] >>> 8);
            output[outOffset + (i << 3) + 7] = (byte)state[i];
        }
        // Restores the starting state, so the next update begins a new message.
        init();
    }

    public final int getDigestSize() {
        return 512 / 8;
    }
}
