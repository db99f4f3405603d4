/*
 * Buffers input into 128-byte blocks and runs the 80-round compression on each full block, keeping
 * the eight chaining words in hashState. init must come before update, and it resets that state
 * from the subclass's initial words. padMessage appends the padding and length, which pushes out
 * the last block. A subclass then reads getHashState to produce its output in doFinal(byte[],
 * int).
 */
package com.melrinia.security.core;

/**
 * Shared SHA-384/SHA-512 compression over 64-bit words (FIPS 180-4); subclasses supply the
 * initial state and write the result from getHashState after padMessage.
 */
abstract class WordDigest64 implements Digest {

	private static final int BLOCK_LENGTH = 128;

	/**
	 * The 80 round constants, one per round of compress, indexed by round number.
	 */
	private static final long[] ROUND_CONSTANTS = {
		0x428a2f98d728ae22L, 0x7137449123ef65cdL, 0xb5c0fbcfec4d3b2fL, 0xe9b5dba58189dbbcL,
		0x3956c25bf348b538L, 0x59f111f1b605d019L, 0x923f82a4af194f9bL, 0xab1c5ed5da6d8118L,
		0xd807aa98a3030242L, 0x12835b0145706fbeL, 0x243185be4ee4b28cL, 0x550c7dc3d5ffb4e2L,
		0x72be5d74f27b896fL, 0x80deb1fe3b1696b1L, 0x9bdc06a725c71235L, 0xc19bf174cf692694L,
		0xe49b69c19ef14ad2L, 0xefbe4786384f25e3L, 0x0fc19dc68b8cd5b5L, 0x240ca1cc77ac9c65L,
		0x2de92c6f592b0275L, 0x4a7484aa6ea6e483L, 0x5cb0a9dcbd41fbd4L, 0x76f988da831153b5L,
		0x983e5152ee66dfabL, 0xa831c66d2db43210L, 0xb00327c898fb213fL, 0xbf597fc7beef0ee4L,
		0xc6e00bf33da88fc2L, 0xd5a79147930aa725L, 0x06ca6351e003826fL, 0x142929670a0e6e70L,
		0x27b70a8546d22ffcL, 0x2e1b21385c26c926L, 0x4d2c6dfc5ac42aedL, 0x53380d139d95b3dfL,
		0x650a73548baf63deL, 0x766a0abb3c77b2a8L, 0x81c2c92e47edaee6L, 0x92722c851482353bL,
		0xa2bfe8a14cf10364L, 0xa81a664bbc423001L, 0xc24b8b70d0f89791L, 0xc76c51a30654be30L,
		0xd192e819d6ef5218L, 0xd69906245565a910L, 0xf40e35855771202aL, 0x106aa07032bbd1b8L,
		0x19a4c116b8d2d0c8L, 0x1e376c085141ab53L, 0x2748774cdf8eeb99L, 0x34b0bcb5e19b48a8L,
		0x391c0cb3c5c95a63L, 0x4ed8aa4ae3418acbL, 0x5b9cca4f7763e373L, 0x682e6ff3d6b2b8a3L,
		0x748f82ee5defb2fcL, 0x78a5636f43172f60L, 0x84c87814a1f0ab72L, 0x8cc702081a6439ecL,
		0x90befffa23631e28L, 0xa4506cebde82bde9L, 0xbef9a3f7b2c67915L, 0xc67178f2e372532bL,
		0xca273eceea26619cL, 0xd186b8c721c0c207L, 0xeada7dd6cde0eb1eL, 0xf57d4f7fee6ed178L,
		0x06f067aa72176fbaL, 0x0a637dc5a2c898a6L, 0x113f9804bef90daeL, 0x1b710b35131c471bL,
		0x28db77f523047d84L, 0x32caab7b40c72493L, 0x3c9ebe0a15c9bebcL, 0x431d67c49c100d4cL,
		0x4cc5d4becb3e42b6L, 0x597f299cfc657e2aL, 0x5fcb6fab3ad6faecL, 0x6c44198c4a475817L
	};

	private final long[] initialState;
	private final long[] hashState = new long[8];
	private final long[] schedule = new long[80];
	private final byte[] buffer = new byte[BLOCK_LENGTH];
	/**
	 * Number of bytes held in buffer; always below 128 between calls, since a full block is
	 * compressed and the offset reset at once.
	 */
	private int bufferOffset;
	/**
	 * Counts only bytes given to update; padding goes through updateByte and bypasses it, so
	 * padMessage sees the message length alone.
	 */
	private long byteCount;
	private boolean initialized = false;

	WordDigest64(final long[] initialState) {
		this.initialState = initialState;
	}

	public void init() {
		System.arraycopy(initialState, 0, hashState, 0, hashState.length);
		bufferOffset = 0;
		byteCount = 0;
		Utils.clean(buffer);
		initialized = true;
	}

	public final void update(byte[] in, int offset, int length) {
		if (!initialized) {
			throw new IllegalStateException("digest was not initialized");
		}
		for (int i = 0; i < length; i++) {
			updateByte(in[offset + i]);
		}
		byteCount += length;
	}

	private void updateByte(byte b) {
		buffer[bufferOffset++] = b;
		if (bufferOffset == BLOCK_LENGTH) {
			compress();
			bufferOffset = 0;
		}
	}

	/**
	 * Appends the 1 bit, zero bits and the 128-bit message length, and compresses the last block.
	 */
	protected final void padMessage() {
		// bits is the low 64 bits of the message length in bits; the top three bits lost to this
		// shift are written by the first length loop.
		long bits = byteCount << 3;
		updateByte((byte) 0x80);
		// Zeros run until 112 bytes are buffered, leaving 16 for the length. For a 120-byte
		// message, 0x80 lands at 120 and zeros fill to 127, forcing a compress; then 112 more
		// zeros and the length form a second block.
		while (bufferOffset != BLOCK_LENGTH - 16) {
			updateByte((byte) 0);
		}
		for (int i = 0; i < 8; i++) {
			// byteCount >>> 61 is at most 7, so of these eight high-length bytes only the last (i
			// = 7, shift 0) can be non-zero.
			updateByte((byte) (byteCount >>> 61 >>> (56 - 8 * i)));
		}
		for (int i = 0; i < 8; i++) {
			updateByte((byte) (bits >>> (56 - 8 * i)));
		}
	}

	protected final boolean isInitialized() {
		return initialized;
	}

	protected final long[] getHashState() {
		return hashState;
	}

	public byte[] doFinal() {
		if (!initialized) {
			throw new IllegalStateException("digest was not initialized");
		}
		byte[] result = new byte[getDigestSize()];
		// getDigestSize and doFinal(byte[], int) come from the subclass, so the result length is
		// the subclass's digest size.
		doFinal(result, 0);
		return result;
	}

	public final int getBlockSize() {
		return BLOCK_LENGTH;
	}

	private void compress() {
		for (int i = 0; i < 16; i++) {
			schedule[i] = Utils.bigEndianToLong(buffer, i << 3);
		}
		for (int i = 16; i < 80; i++) {
			long x = schedule[i - 2], y = schedule[i - 15];
			// Each new schedule word adds sigma1 of w[i-2], w[i-7], sigma0 of w[i-15] and w[i-16];
			// long addition wraps modulo 2^64, as the standard needs.
			schedule[i] = (Long.rotateRight(x, 19) ^ Long.rotateRight(x, 61) ^ (x >>> 6)) + schedule[i - 7]
				+ (Long.rotateRight(y, 1) ^ Long.rotateRight(y, 8) ^ (y >>> 7)) + schedule[i - 16];
		}
		long a = hashState[0], b = hashState[1], c = hashState[2], d = hashState[3];
		long e = hashState[4], f = hashState[5], g = hashState[6], h = hashState[7];
		for (int i = 0; i < 80; i++) {
			// t1 uses Sigma1 of e and the choose function; t2 uses Sigma0 of a and the majority
			// function.
			long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
				+ ((e & f) ^ (~e & g)) + ROUND_CONSTANTS[i] + schedule[i];
			long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
				+ ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		// Adding the working variables back into the state chains this block into the next one.
		hashState[0] += a;
		hashState[1] += b;
		hashState[2] += c;
		hashState[3] += d;
		hashState[4] += e;
		hashState[5] += f;
		hashState[6] += g;
		hashState[7] += h;
	}
}
