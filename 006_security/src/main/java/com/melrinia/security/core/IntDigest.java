package com.melrinia.security.core;

/**
 * Compression function of the SHA-256 family on 32-bit words; subclasses supply the eight initial
 * state words.
 */
abstract class IntDigest extends BlockDigest {

	// CHECKSTYLE OFF: MagicNumber
	private static final int[] K = new int[] {
		0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1,
		0x923F82A4, 0xAB1C5ED5, 0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3,
		0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174, 0xE49B69C1, 0xEFBE4786,
		0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
		0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147,
		0x06CA6351, 0x14292967, 0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13,
		0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85, 0xA2BFE8A1, 0xA81A664B,
		0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
		0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A,
		0x5B9CCA4F, 0x682E6FF3, 0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208,
		0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
	};
	// CHECKSTYLE ON: MagicNumber

	// Message schedule
	private final int[] w = new int[64];
	private int wOff;

	/**
	 * Not copied here; init copies it into currentState on every reset, so the caller's array must
	 * stay unchanged.
	 */
	private final int[] initState;
	private final int[] currentState = new int[8];
	
	IntDigest(final int[] padding) {
		this.initState = padding;
	}
	
	@Override
	public void init() {
		super.init();
		// Reset the state copying initial values
		System.arraycopy(initState, 0, currentState, 0, currentState.length);
	}
	
	protected final int[] getState() {
		return currentState;
	}

	// AddWordtoMessageBlock
	@Override
	protected final void processBlock(final byte[] in, final int inOff) {
		// Big-endian: in[inOff] becomes the most significant byte.
		w[wOff] = (in[inOff] & 0xff) << 24;
		w[wOff] |= (in[inOff + 1] & 0xff) << 16;
		w[wOff] |= (in[inOff + 2] & 0xff) << 8;
		w[wOff] |= in[inOff + 3] & 0xff;
		// Sixteen words make one 64-byte block.
		if (++wOff == 16) {
			compressBuffer();
		}
	}

	@Override
	protected final void processLength(final long bitLength) {
		// The 64-bit length needs w[14] and w[15]. If word 14 is already taken, the block is
		// compressed first, which also resets wOff through clearBuffer.
		if (wOff > 14) {
			compressBuffer();
		}
		// CHECKSTYLE OFF: LineLength
		w[14] = (int) (bitLength >>> 32);
		// CHECKSTYLE ON: LineLength
		w[15] = (int) bitLength;
	}
	
	// CompressionFunction
	@Override
	protected final void compressBuffer() {
		// Expand the message schedule to words 16..63
		// CHECKSTYLE OFF: MagicNumber
		for (int t = 16; t <= 63; ++t) {
			// CHECKSTYLE OFF: LineLength
			w[t] = sigma1(w[t - 2]) + w[t - 7] + sigma0(w[t - 15]) + w[t - 16];
			// CHECKSTYLE ON: LineLength
		}
		int a = currentState[0];
		int b = currentState[1];
		int c = currentState[2];
		int d = currentState[3];
		int e = currentState[4];
		int f = currentState[5];
		int g = currentState[6];
		int h = currentState[7];
		// wOff serves as the round index below
		wOff = 0;
		// CHECKSTYLE OFF: LineLength
		// CHECKSTYLE OFF: DoubleCheckedLocking
		// Compress
		for (int r = 0; r < 8; ++r) {
			// Eight rounds per iteration
			h += bigSigma1(e) + ch(e, f, g) + K[wOff] + w[wOff];
			// The eight variables change roles each round instead of being shifted, so each pair
			// of lines is one round. After eight rounds the roles are back in place, so eight
			// iterations give the 64 rounds indexed by wOff.
			d += h; h += bigSigma0(a) + maj(a, b, c); wOff++;
			g += bigSigma1(d) + ch(d, e, f) + K[wOff] + w[wOff];
			c += g; g += bigSigma0(h) + maj(h, a, b); wOff++;
			f += bigSigma1(c) + ch(c, d, e) + K[wOff] + w[wOff];
			b += f; f += bigSigma0(g) + maj(g, h, a); wOff++;
			e += bigSigma1(b) + ch(b, c, d) + K[wOff] + w[wOff];
			a += e; e += bigSigma0(f) + maj(f, g, h); wOff++;
			d += bigSigma1(a) + ch(a, b, c) + K[wOff] + w[wOff];
			h += d; d += bigSigma0(e) + maj(e, f, g); wOff++;
			c += bigSigma1(h) + ch(h, a, b) + K[wOff] + w[wOff];
			g += c; c += bigSigma0(d) + maj(d, e, f); wOff++;
			b += bigSigma1(g) + ch(g, h, a) + K[wOff] + w[wOff];
			f += b; b += bigSigma0(c) + maj(c, d, e); wOff++;
			a += bigSigma1(f) + ch(f, g, h) + K[wOff] + w[wOff];
			e += a; a += bigSigma0(b) + maj(b, c, d); wOff++;
		}
		// Update the current hash value
		currentState[0] += a;
		currentState[1] += b;
		currentState[2] += c;
		currentState[3] += d;
		currentState[4] += e;
		currentState[5] += f;
		currentState[6] += g;
		currentState[7] += h;
		// Zeroes the schedule and resets wOff for the next block.
		clearBuffer();
		// CHECKSTYLE ON: DoubleCheckedLocking
		// CHECKSTYLE ON: LineLength
		// CHECKSTYLE ON: MagicNumber
	}

	protected final void clearBuffer() {
		wOff = 0;
		for (int i = 0; i < w.length; i++) {
			w[i] = 0;
		}
	}

	// CHECKSTYLE OFF: LineLength
	// CHECKSTYLE OFF: MagicNumber
	// CHECKSTYLE OFF: HideUtilityClassConstructor
	// CHECKSTYLE OFF: FinalParameters
	private static int ch(final int x, final int y, final int z) {
		return (x & y) ^ (~x & z);
	}
	private static int maj(final int x, final int y, final int z) {
		return (x & y) ^ (x & z) ^ (y & z);
	}
	private static int sigma0(final int x) {
		// Rotations are written as (x >>> n) | (x << 32 - n); changing >>> to >> would smear the
		// sign bit.
		return ((x >>> 7) | (x << 25)) ^ ((x >>> 18) | (x << 14)) ^ (x >>> 3);
	}
	private static int sigma1(final int x) {
		return ((x >>> 17) | (x << 15)) ^ ((x >>> 19) | (x << 13)) ^ (x >>> 10);
	}
	private static int bigSigma0(final int x) {
		return ((x >>> 2) | (x << 30)) ^ ((x >>> 13) | (x << 19)) ^ ((x >>> 22) | (x << 10));
	}
	private static int bigSigma1(final int x) {
		return ((x >>> 6) | (x << 26)) ^ ((x >>> 11) | (x << 21)) ^ ((x >>> 25) | (x << 7));
	}
	// CHECKSTYLE ON: HideUtilityClassConstructor
	// CHECKSTYLE ON: FinalParameters
	// CHECKSTYLE ON: MagicNumber
	// CHECKSTYLE ON: LineLength
}
