/*
 * Computes a SHA-1 hash over big-endian 32-bit words supplied through the BlockDigest base class.
 * processBlock packs four bytes into each buffer word and compresses once 16 are held;
 * processLength puts the 64-bit length into words 14 and 15, compressing first if they are taken.
 * compressBuffer expands the buffer to 80 words, runs four 20-step stages and adds the result into
 * the five-word state. doFinal pads through the base class, writes the state out and calls init,
 * leaving the object ready for a new message.
 */
package com.melrinia.security.core;

public final class SHA1Digest extends BlockDigest {

    /**
     * 20 bytes, one for each byte of the five 32-bit state words.
     */
    public static final int DIGEST_LENGTH = 160 / 8;

    private int[] state = new int[5];
    /**
     * Input only fills entries 0 to 15; compressBuffer derives 16 to 79 from them.
     */
    private int[] words = new int[80];
    /**
     * Words buffered so far, 0 to 15 between calls; reaching 16 triggers compression, which resets
     * it to 0.
     */
    private int wordCount;

    @Override
    public final void init() {
        super.init();

        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;

        // Clearing after setting the state drops any input left from an earlier message.
        reset();
    }

    @Override
    protected final void processBlock(byte[] block, int offset) {
        // Big-endian: bytes 0x01, 0x02, 0x03, 0x04 at offset give the word 0x01020304. Each call
        // consumes four bytes.
        words[wordCount] = (block[offset] & 0xFF) << 24;
        words[wordCount] |= (block[offset + 1] & 0xFF) << 16;
        words[wordCount] |= (block[offset + 2] & 0xFF) << 8;
        words[wordCount] |= block[offset + 3] & 0xFF;

        wordCount++;
        if (wordCount == 16) {
            compressBuffer();
        }
    }

    @Override
    protected final void processLength(long length) {
        // With 15 words buffered, word 14 is taken, so that block is compressed and the length
        // goes into a fresh zeroed buffer.
        if (wordCount > 14) {
            compressBuffer();
        }

        // High 32 bits of the length go in word 14 and low 32 bits in word 15. This method does
        // not compress by itself.
        words[14] = (int)(length >>> 32);
        words[15] = (int)length;
    }

    @Override
    protected final void compressBuffer() {
        // Each new word is the XOR of four earlier words, rotated left by one bit.
        for (int i = 16; i < 80; i++) {
            int a = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = a << 1 | a >>> 31;
        }

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        int e = state[4];

        // Each stage runs four passes of five unrolled steps, 20 per stage and 80 in all, with wi
        // walking words 0 to 79. The roles of a to e rotate instead of values being shifted, and
        // after five steps the layout returns to its start.
        int wi = 0;
        for (int i = 0; i < 4; i++) {
            // A step adds a value rotated left by 5, the stage function, the next word and the
            // stage constant, then rotates another variable left by 30.
            e += ((a << 5 | a >>> 27) + ch(b, c, d) + words[wi++] + 1518500249);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + ch(a, b, c) + words[wi++] + 1518500249);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + ch(e, a, b) + words[wi++] + 1518500249);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + ch(d, e, a) + words[wi++] + 1518500249);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + ch(c, d, e) + words[wi++] + 1518500249);
            c = c << 30 | c >>> 2;
        }

        // The second stage uses parity, x ^ y ^ z.
        for (int i = 0; i < 4; i++) {
            e += ((a << 5 | a >>> 27) + (b ^ c ^ d) + words[wi++] + 1859775393);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + (a ^ b ^ c) + words[wi++] + 1859775393);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + (e ^ a ^ b) + words[wi++] + 1859775393);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + (d ^ e ^ a) + words[wi++] + 1859775393);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + (c ^ d ^ e) + words[wi++] + 1859775393);
            c = c << 30 | c >>> 2;
        }

        for (int i = 0; i < 4; i++) {
            // The constant is written as a negative int, which adds the same 32-bit pattern under
            // wraparound.
            e += ((a << 5 | a >>> 27) + maj(b, c, d) + words[wi++] - 1894007588);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + maj(a, b, c) + words[wi++] - 1894007588);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + maj(e, a, b) + words[wi++] - 1894007588);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + maj(d, e, a) + words[wi++] - 1894007588);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + maj(c, d, e) + words[wi++] - 1894007588);
            c = c << 30 | c >>> 2;
        }

        for (int i = 0; i < 4; i++) {
            e += ((a << 5 | a >>> 27) + (b ^ c ^ d) + words[wi++] - 899497514);
            b = b << 30 | b >>> 2;
            d += ((e << 5 | e >>> 27) + (a ^ b ^ c) + words[wi++] - 899497514);
            a = a << 30 | a >>> 2;
            c += ((d << 5 | d >>> 27) + (e ^ a ^ b) + words[wi++] - 899497514);
            e = e << 30 | e >>> 2;
            b += ((c << 5 | c >>> 27) + (d ^ e ^ a) + words[wi++] - 899497514);
            d = d << 30 | d >>> 2;
            a += ((b << 5 | b >>> 27) + (c ^ d ^ e) + words[wi++] - 899497514);
            c = c << 30 | c >>> 2;
        }

        // Feed-forward into the incoming state, with int overflow wrapping modulo 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        state[4] += e;

        // Zeroing makes any word not written before the next compression read as 0.
        reset();
    }

    public final void doFinal(byte[] output, int outOffset) {
        if (!isInitialized()) {
            throw new IllegalStateException("digest was not initialized");
        }
        // 20 bytes must fit from outOffset: with a 23-byte array, outOffset 4 fails because 23 <
        // 24.
        if (output.length < outOffset + DIGEST_LENGTH) {
            throw new IllegalArgumentException("output buffer too short");
        }
        padMessage();

        // state[i] goes big-endian into bytes 4*i to 4*i+3, so state[1] fills bytes 4 to 7. The
        // signed shift on the top byte gives the same byte after the cast.
        for (int i = 4; i >= 0; i--) {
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

    private void reset() {
        wordCount = 0;
        for (int i = words.length - 1; i >= 0; i--) {
            words[i] = 0;
        }
    }

    /**
     * Each bit of x selects the matching bit of y when set and of z when clear.
     */
    private static int ch(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    /**
     * Each result bit is set when at least two of the three inputs have it set.
     */
    private static int maj(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }
}
