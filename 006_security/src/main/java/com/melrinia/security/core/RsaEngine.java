/*
 * Turns byte blocks into int-array integers below the modulus, raises them to the key's exponent
 * modulo that modulus, and turns the result back into bytes. init must run first, because it sets
 * the key, the mode and the modulus bit length that every block size depends on.
 */
package com.melrinia.security.core;

final class RsaEngine {
	
	private RSAKey key;
	private int bitLength;
	// 0 - encryption, 1 - decryption
	private int mode;
	
	final void init(final int opmode, final RSAKey theKey) {
		if (opmode != 0 && opmode != 1) {
			throw new IllegalArgumentException("invalid mode specified");
		}
		if (theKey == null) {
			throw new IllegalStateException("invalid key");
		}
		key = theKey;
		mode = opmode;
		bitLength = BigInt.bitLength(key.getModulus());
	}
	
	/**
	 * Mode 0 input is one byte shorter than the modulus so that any value fits below it; a
	 * 2048-bit modulus gives 255 bytes in and 256 bytes out.
	 */
	final int getInputBlockSize() {
		// CHECKSTYLE OFF: LineLength
		if (mode == 0) {
			return (bitLength + 7) / 8 - 1;
		} else {
			return (bitLength + 7) / 8;
		}
		// CHECKSTYLE ON: LineLength
	}

	final int getOutputBlockSize() {
		// CHECKSTYLE OFF: LineLength
		if (mode == 0) {
			return (bitLength + 7) / 8;
		} else {
			return (bitLength + 7) / 8 - 1;
		}
		// CHECKSTYLE ON: LineLength
	}
	
	// CHECKSTYLE OFF: MagicNumber
	final int[] toInteger(final byte[] in, final int off, final int len) {
		byte[] block = new byte[len];
		System.arraycopy(in, off, block, 0, block.length);
		// With the next check, both modes accept at most the modulus byte length, which for mode 0
		// is one more than getInputBlockSize; the compare below then rejects values not under the
		// modulus.
		if (block.length > getInputBlockSize() + 1) {
			throw new RuntimeException("input too large for RSA cipher.");
		}
		if (block.length == getInputBlockSize() + 1 && mode != 0) {
			throw new RuntimeException("input too large for RSA cipher.");
		}
		int[] data = Utils.fromByteArray(block, key.getSize());
		if (BigInt.compare(data, key.getModulus()) >= 0) {
			throw new RuntimeException("input too large for RSA cipher.");
		}
		return data;
	}
	
	final byte[] toBytes(final int[] data) {
		byte[] block = Utils.toByteArray(data, (BigInt.bitLength(data) + 7) >>> 3);
		if (mode == 0) {
			// In mode 0, a leading zero beyond the output size is dropped, and a shorter result is
			// left-padded with zeros up to that size.
			if (block[0] == 0 && block.length > getOutputBlockSize()) {		
				byte[] oldBlock = block;
				block = new byte[block.length - 1];
				System.arraycopy(oldBlock, 1, block, 0, block.length);
			} else if (block.length < getOutputBlockSize()) {
				byte[] tmp = new byte[getOutputBlockSize()];
				System.arraycopy(block, 0, tmp, tmp.length - block.length, block.length);
				block = tmp;
			}
		} else {
			if (block[0] == 0) {
				byte[] oldBlock = block;
				block = new byte[block.length - 1];
				System.arraycopy(oldBlock, 1, block, 0, block.length);
			}
		}
		return block;
	}
	
	final int[] modPow2(final int[] x) {
		int[] m;
		m = new int[key.getSize()];
		// Private keys use their internal private exponent, and any other key uses the public
		// exponent.
		if (key instanceof RSAPrivateKey) {
			GFp field = new GFp(key.getModulus());
			field.modPow(x, ((RSAPrivateKey) key).getInternalPrivateExponent(), m);
		} else {
			GFp field = new GFp(key.getModulus());
			field.modPow(x, key.getPublicExponent(), m);
		}
		return m;
	}
}
// CHECKSTYLE ON: MagicNumber
