package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3411Digest;

/**
 * GOST R 34.11-94 digest over the DEFAULT_1 parameters giving the hash in the engine's own byte
 * order, without the reversal that the digest engines of the factories apply.
 */
class Digest18 extends Digest {
	private GOST3411Digest engine;

	public Digest18() {
		// The parameter set is fixed here. init passes its argument to the engine unchanged.
		engine = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);
	}

	public void init(byte[] iv) {
		engine.init(iv);
	}

	public void update(byte[] input, int offset, int length) {
		engine.update(input, offset, length);
	}

	public byte[] doFinal() {
		return engine.doFinal();
	}
}
