/*
 * Computes a GOST R 34.11 digest through the core engine and returns it with its byte order
 * reversed.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3411Digest;

final class STDDigestEngine extends Digest {
	private GOST3411Digest engine;

	public STDDigestEngine(GOST28147CipherParams params) {
		engine = new GOST3411Digest(params);
	}

	public void init(byte[] key) {
		engine.init(key);
	}

	public void update(byte[] input, int offset, int length) {
		engine.update(input, offset, length);
	}

	public byte[] doFinal() {
		byte[] result = engine.doFinal();
		// With blockSize equal to the length the whole result is reversed in place, e.g. for 32
		// bytes byte 0 trades with byte 31; a result shorter than 2 bytes makes swapByteOrder
		// throw.
		Utils.swapByteOrder(result, 0, result, 0, result.length, result.length);
		return result;
	}
}
