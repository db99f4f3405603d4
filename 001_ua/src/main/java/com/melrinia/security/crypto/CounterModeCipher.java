/*
 * Produces a keystream by encrypting a 64-bit counter with CipherCore and XORs it over the data,
 * so one call both encrypts and decrypts. init loads the 8-byte sync as two little-endian words
 * and keys the core. transformInto steps the counter before each block, so the sync value itself
 * is never encrypted. Unused keystream bytes carry over between calls through bufferPos.
 */
package com.melrinia.security.crypto;

final class CounterModeCipher extends BaseCipher {
	private int[] counter = new int[2];
	private int[] keystreamWords = new int[2];
	private byte[] keystreamBuffer = new byte[8];
	private CipherCore cipherCore;
	/**
	 * A value of 8 marks the buffer as used up, so the next byte forces a fresh block.
	 */
	private int bufferPos = 8;
	private boolean initialized = false;

	public CounterModeCipher(GostKey keyParams) {
		this.cipherCore = new CipherCore(keyParams);
	}

	@Override
	public final void init(byte[] key, byte[] sync) {
		if (sync.length != 8) {
			throw new IllegalArgumentException("invalid sync length: " + sync.length);
		} else {
			for(int i = 0; i < 2; ++i) {
				this.counter[i] = KeyEntry.readIntLE(sync, i << 2);
			}

			this.cipherCore.setKey(0, key);
			this.bufferPos = 8;
			this.initialized = true;
		}
	}

	@Override
	public final void transformInto(byte[] src, int startSrcOfs, byte[] dest, int startDestOfs, int count) {
		if (!this.initialized) {
			throw new IllegalStateException("not initialized");
		} else {
			// output starts at the given destination offset
			int destOfs = startDestOfs;
			int srcOfs = startSrcOfs;

			// srcOfs advances in the loop header while bytes counts inside; a count of zero or
			// less writes nothing.
			for(int bytes = 0; bytes < count; ++srcOfs) {
				if (this.bufferPos == 8) {
					this.counter[0] += 16843009;
					this.counter[1] += 16843012;
					// Adds the end-around carry when the high word wraps past 2^32, keeping the sum
					// mod 2^32 - 1.
					if ((this.counter[1] ^ Integer.MIN_VALUE) < (16843012 ^ Integer.MIN_VALUE)) {
						// For example, a high word of 0xFEFEFEFC plus 16843012 wraps to 0, which
						// the unsigned compare finds below 16843012, so the word becomes 1.
						++this.counter[1];
					}

					this.cipherCore.encryptBlock(this.counter, this.keystreamWords);
					KeyEntry.writeIntLE(this.keystreamWords[0], this.keystreamBuffer, 0);
					KeyEntry.writeIntLE(this.keystreamWords[1], this.keystreamBuffer, 4);
					this.bufferPos = 0;
				}

				dest[destOfs++] = (byte)(src[srcOfs] ^ this.keystreamBuffer[this.bufferPos++]);
				++bytes;
			}

		}
	}
}
