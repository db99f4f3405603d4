/*
 * Implements RndGen over a SecurePRNG: setSeed passes seed bytes to updateSeed, and nextBytes
 * fills the given array from it.
 */
package com.melrinia.security.gost;

import com.melrinia.security.RandomCallback;
import com.melrinia.security.core.SecurePRNG;

class STDRndGenerator extends RndGen {
	private SecurePRNG engine;

	public STDRndGenerator() {
		engine = new SecurePRNG();
	}

	public void init(RandomCallback callback) {

	}

	public void setSeed(byte[] seed) {
		engine.updateSeed(seed);
	}

	public void nextBytes(byte[] bytes) {
		engine.nextBytes(bytes);
	}
}
