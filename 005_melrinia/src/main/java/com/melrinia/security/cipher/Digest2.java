/*
 * Computes SHA-1 over bytes that BlockDigest groups into 4-byte blocks. Each block becomes one
 * big-endian word in x, and once 16 words are buffered they are compressed into the five chaining
 * values h1 to h5. At the end BlockDigest calls processLength and processFinalBlock, doFinal
 * writes the 20-byte result and then resets, so the object can be reused.
 */
package com.melrinia.security.cipher;

/**
 * SHA-1 message digest (FIPS 180-1) over the word buffering of {@link BlockDigest}; reset() must
 * be called before the first update.
 */
public final class Digest2 extends BlockDigest {

	private static final int DIGEST_LENGTH = 20;

	/**
	 * The five SHA-1 chaining values, which reset sets to their standard starting values.
	 */
	private int h1, h2, h3, h4, h5;

	/**
	 * Words 0 to 15 hold the current block; words 16 to 79 are the schedule that compress rebuilds
	 * each time.
	 */
	private final int[] x = new int[80];

	/**
	 * The count of words buffered in the current block, from 0 to 16.
	 */
	private int xOff;

	public Digest2() {
	}

	public final void reset() {
		super.reset();
		h1 = 0x67452301;
		h2 = 0xefcdab89;
		h3 = 0x98badcfe;
		h4 = 0x10325476;
		h5 = 0xc3d2e1f0;
		xOff = 0;
		for (int i = 0; i < x.length; i++) {
			x[i] = 0;
		}
	}

	public final int getDigestSize() {
		return DIGEST_LENGTH;
	}

	/**
	 * out needs 20 bytes from outOff; each chaining value is written high byte first.
	 */
	public final void doFinal(byte[] out, int outOff) {
		finish();
		int[] h = { h1, h2, h3, h4, h5 };
		for (int i = 0; i < h.length; i++) {
			out[outOff + 4 * i] = (byte) (h[i] >>> 24);
			out[outOff + 4 * i + 1] = (byte) (h[i] >>> 16);
			out[outOff + 4 * i + 2] = (byte) (h[i] >>> 8);
			out[outOff + 4 * i + 3] = (byte) h[i];
		}
		// The reset means a later update starts a new message.
		reset();
	}

	protected final void processBlock(byte[] pbData, int pbOffset) {
		x[xOff++] = (pbData[pbOffset] & 0xff) << 24 | (pbData[pbOffset + 1] & 0xff) << 16
				| (pbData[pbOffset + 2] & 0xff) << 8 | (pbData[pbOffset + 3] & 0xff);
		if (xOff == 16) {
			compress();
		}
	}

	/**
	 * The length takes words 14 and 15. If 15 words are already buffered they do not fit, so that
	 * block is compressed first and the length goes into a fresh zeroed block.
	 */
	protected final void processLength(long profileLength) {
		if (xOff > 14) {
			compress();
		}
		x[14] = (int) (profileLength >>> 32);
		x[15] = (int) profileLength;
	}

	protected final void processFinalBlock() {
		compress();
	}

	/**
	 * Each schedule word is the XOR of four earlier words rotated left by one. The 80 rounds then
	 * use choose for rounds 0 to 19, parity for 20 to 39, majority for 40 to 59 and parity again
	 * for 60 to 79.
	 */
	private void compress() {
		for (int i = 16; i < 80; i++) {
			int t = x[i - 3] ^ x[i - 8] ^ x[i - 14] ^ x[i - 16];
			x[i] = t << 1 | t >>> 31;
		}
		int a = h1, b = h2, c = h3, d = h4, e = h5;
		for (int i = 0; i < 80; i++) {
			int f, k;
			if (i < 20) {
				f = (b & c) | (~b & d);
				k = 0x5a827999;
			} else if (i < 40) {
				f = b ^ c ^ d;
				k = 0x6ed9eba1;
			} else if (i < 60) {
				f = (b & c) | (b & d) | (c & d);
				k = 0x8f1bbcdc;
			} else {
				f = b ^ c ^ d;
				k = 0xca62c1d6;
			}
			int t = (a << 5 | a >>> 27) + f + e + k + x[i];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = t;
		}
		h1 += a;
		h2 += b;
		h3 += c;
		h4 += d;
		h5 += e;
		// Clearing words 0 to 15 and xOff leaves the next block empty; words 16 and up are
		// overwritten on the next call.
		xOff = 0;
		for (int i = 0; i < 16; i++) {
			x[i] = 0;
		}
	}
}
