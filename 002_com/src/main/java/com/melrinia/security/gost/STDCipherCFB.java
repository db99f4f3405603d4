/*
 * Adapts the core GOST 28147 CFB engine to the Cipher API: init wraps the raw key bytes in a
 * GOST28147SecretKey and passes mode and IV through, and crypt delegates unchanged.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherCFB;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

final class STDCipherCFB extends Cipher {
	private GOST28147CipherCFB engine;

	public STDCipherCFB(GOST28147CipherParams params) {
		engine = new GOST28147CipherCFB(params);
	}

	public void init(int mode, byte[] key, byte[] iv) {
		engine.init(mode, new GOST28147SecretKey(key), iv);
	}

	public void crypt(byte[] input, int inOff, byte[] output, int outOff, int length) {
		engine.crypt(input, inOff, output, outOff, length);
	}
}
