/*
 * Produces a 384-bit hash on the 64-bit WordDigest64 engine with its own eight starting words, and
 * uses the inherited init. doFinal checks initialisation and output room, pads, writes the first
 * six of the eight 64-bit state words big-endian, then re-initialises for reuse.
 */
package com.melrinia.security.core;

public final class SHA384Digest extends WordDigest64 {

    public SHA384Digest() {
        super(new long[]{0xcbbb9d5dc1059ed8L, 0x629a292a367cd507L,
            0x9159015a3070dd17L, 0x152fecd8f70e5939L, 0x67332667ffc00b31L,
            0x8eb44a8768581511L, 0xdb0c2e0d64f98fa7L, 0x47b5481dbefa4fa4L});
    }

    public final void doFinal(byte[] output, int outOffset){
        if (!isInitialized()) {
            throw new IllegalStateException("digest was not initialized");
        }
        // 48 bytes must fit from outOffset.
        if (output.length < outOffset + 384 / 8) {
            throw new IllegalArgumentException("output buffer too short");
        }
        padMessage();

        long[] state = getHashState();
        // 6 × 8 = 48 bytes: state[i] fills bytes 8*i to 8*i+7, and state[6] and state[7] are not
        // output.
        for (int i = 5; i >= 0; i--) {
            output[outOffset + (i << 3)] = (byte)(state[i] >>> 56);
            output[outOffset + (i << 3) + 1] = (byte)(state[i] >>> 48);
            output[outOffset + (i << 3) + 2] = (byte)(state[i] >>> 40);
            output[outOffset + (i << 3) + 3] = (byte)(state[i] >>> 32);
            output[outOffset + (i << 3) + 4] = (byte)(state[i] >>> 24);
            output[outOffset + (i << 3) + 5] = (byte)(state[i] >>> 16);
            output[outOffset + (i << 3) + 6] = (byte)(state[i] >>> 8);
            output[outOffset + (i << 3) + 7] = (byte)state[i];
        }
        init();
    }

    public final int getDigestSize() {
        return 384 / 8;
    }
}
