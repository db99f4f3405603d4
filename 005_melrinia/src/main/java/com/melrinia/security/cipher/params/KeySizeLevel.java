/*
 * Four levels, each pairing a key size in bits with a hash size in bits; MINOR and HIGH share
 * 2048-bit keys.
 */
package com.melrinia.security.cipher.params;

import java.util.EnumSet;

enum KeySizeLevel {
	
	LOW(1024, 160),
	MINOR(2048, 224),
	HIGH(2048, 256),
	VERYHIGH(3072, 256);

	private int bits;
	private int hashBits;

	static {
		for (Object level: EnumSet.allOf(KeySizeLevel.class));
	}

	KeySizeLevel(int bits, int hashBits) {
		this.bits = bits;
		this.hashBits = hashBits;
	}

	final int getBits() {
		return bits;
	}

	final int getHashBits() {
		return this.hashBits;
	}
}
