/*
 * Implements the SHA-256 block compression on top of BlockDigest. Message bytes arrive four at a
 * time through processBlock, which packs them into big-endian words in the schedule until sixteen
 * are collected, then calls compressBuffer. compressBuffer expands those words to 64, runs 64
 * rounds over working copies of hashState, adds the results back and clears the schedule for the
 * next block. processLength writes the 64-bit bit count into the last two words, compressing first
 * when word 14 is already taken. init must run before any data so that hashState starts from the
 * eight words the subclass supplies.
 */
package com.melrinia.security.core;

abstract class Sha256Core extends BlockDigest {

    /**
     * The eight starting words supplied by the subclass. The field holds a reference to the
     * caller's array, and init copies it into hashState each time it runs.
     */
    private final int[] initialState;
	private final int[] hashState	= new int[8];
	private final int[] schedule	= new int[64];

	/**
	 * Number of words already written into schedule[0..15] for the current block; resetBlock sets
	 * it back to 0.
	 */
	private int wordIndex;

	/**
	 * One constant is added per round, indexed by the same roundIndex as the schedule word.
	 */
	private static final int[] ROUND_CONSTANTS = {
		0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
		0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
		0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
		0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
		0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
		0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
		0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
		0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
	};

	Sha256Core(final int[] initialState) {
		this.initialState = initialState;
	}

	@Override
	public void init() {
		super.init();
		System.arraycopy(initialState, 0, hashState, 0, hashState.length);
	}

	/**
	 * Returns the live array, not a copy, so any change made by the caller alters the running
	 * digest.
	 */
	protected final int[] getHashState() {
		return hashState;
	}

	// Reads one big-endian 32-bit word; compresses once 16 words are collected.
	@Override
	protected final void processBlock(final byte[] data, final int startOffset) {
		// The & 0xFF masks stop sign extension: the byte 0x80 would otherwise become 0xFFFFFF80
		// and set ones in the higher bytes. For example, the bytes 12 34 56 78 give 0x12345678.
		schedule[wordIndex] = (data[startOffset] & 0xFF) << 24;
		schedule[wordIndex] |= (data[startOffset + 1] & 0xFF) << 16;
		schedule[wordIndex] |= (data[startOffset + 2] & 0xFF) <<  8;
		schedule[wordIndex] |= data[startOffset + 3] & 0xFF;
		wordIndex++;

		if (wordIndex == 16)
			compressBuffer();
	}

	@Override
	protected final void processLength(final long lengthBits) {
		// At wordIndex 15, word 14 already holds message data, so that block is compressed first
		// and the length goes into a fresh, zeroed block. At 14 or less, words 14 and 15 are still
		// free.
		if (wordIndex > 14)
			compressBuffer();

		// The high half goes in word 14 and the low half in word 15, so lengthBits 0x100000008
		// gives schedule[14] = 1 and schedule[15] = 8.
		schedule[14] = (int) (lengthBits >>> 32);
		schedule[15] = (int) (lengthBits);
	}

	@Override
	protected final void compressBuffer() {
		// Each new word mixes four earlier ones (i-2, i-7, i-15 and i-16). Additions wrap modulo
		// 2^32 through Java int overflow.
		for (int i = 16; i <= 63; i++)
			schedule[i] = sigma1(schedule[i - 2]) + schedule[i - 7] + sigma0(schedule[i - 15]) + schedule[i - 16];

		int a = hashState[0];
        int b = hashState[1];
        int c = hashState[2];
        int d = hashState[3];
        int e = hashState[4];
        int f = hashState[5];
        int g = hashState[6];
        int h = hashState[7];

        int roundIndex = 0;

        // Sixteen passes of four unrolled rounds make 64 rounds; roundIndex runs 0..63 over the
        // constants and schedule.
        for (int i = 0; i < 16; i++) {
        	int T1 = h + bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[roundIndex] + schedule[roundIndex];
        	int T2 = T1 + bigSigma0(a) + majority(a, b, c);
        	h = g;
        	g = f;
        	f = e;
        	e = d + T1;
        	d = c;
        	c = b;
        	b = a;
        	a = T2;
		    roundIndex++;

		    T1 = h + bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[roundIndex] + schedule[roundIndex];
		    T2 = T1 + bigSigma0(a) + majority(a, b, c);
		    h = g;
		    g = f;
		    f = e;
		    e = d + T1;
		    d = c;
		    c = b;
		    b = a;
		    a = T2;
		    roundIndex++;

		    T1 = h + bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[roundIndex] + schedule[roundIndex];
		    T2 = T1 + bigSigma0(a) + majority(a, b, c);
		    h = g;
		    g = f;
		    f = e;
		    e = d + T1;
		    d = c;
		    c = b;
		    b = a;
		    a = T2;
		    roundIndex++;

		    T1 = h + bigSigma1(e) + choose(e, f, g) + ROUND_CONSTANTS[roundIndex] + schedule[roundIndex];
		    T2 = T1 + bigSigma0(a) + majority(a, b, c);
		    h = g;
		    g = f;
		    f = e;
		    e = d + T1;
		    d = c;
		    c = b;
		    b = a;
		    a = T2;
		    roundIndex++;
		}

        // The round output is added to the previous state rather than replacing it.
        hashState[0] += a;
        hashState[1] += b;
        hashState[2] += c;
        hashState[3] += d;
        hashState[4] += e;
        hashState[5] += f;
        hashState[6] += g;
        hashState[7] += h;

        // Clearing here lets the next block start at word 0, and leaves every word not written
        // before the next compression at zero.
        resetBlock();
	}

	protected final void resetBlock() {
		wordIndex = 0;
		for (int i = 0; i < schedule.length; i++)
			schedule[i] = 0;
	}

	/**
	 * Bitwise select: where x has a 1 the bit comes from y, otherwise from z.
	 */
	private static int choose(final int x, final int y, final int z) {
		return (x & y) ^ (~x & z);
	}

	/**
	 * Each result bit is 1 where at least two of x, y and z have a 1.
	 */
	private static int majority(final int x, final int y, final int z) {
		return (x & y) ^ (x & z) ^ (y & z);
	}

	/**
	 * The small sigmas end with a plain shift and feed only the schedule expansion; the big sigmas
	 * below use three rotations and act on the working variables.
	 */
	private static int sigma0(final int x) {
		return Integer.rotateRight(x, 7) ^ Integer.rotateRight(x, 18) ^ (x >>> 3);
	}

	private static int sigma1(final int x) {
		return Integer.rotateRight(x, 17) ^ Integer.rotateRight(x, 19) ^ (x >>> 10);
	}

	private static int bigSigma0(final int x) {
        return (Integer.rotateRight(x, 2) ^ Integer.rotateRight(x, 13) ^ Integer.rotateRight(x, 22));
	}

	private static int bigSigma1(final int x) {
        return (Integer.rotateRight(x, 6) ^ Integer.rotateRight(x, 11) ^ Integer.rotateRight(x, 25));
	}

}
