/*
 * Builds a core GOST28147CipherCTR engine and exposes it through the Cipher API, wrapping raw key
 * bytes in a GOST28147SecretKey.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherCTR;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

class STDCipherOFB extends Cipher {
	protected GOST28147CipherCTR engine;

	public STDCipherOFB(GOST28147CipherParams params) {
		engine = new GOST28147CipherCTR(params);
	}

	public void init(byte[] key, byte[] iv) {
		engine.init(new GOST28147SecretKey(key), iv);
	}

	/**
	 * mode is dropped because the engine's init takes only key and IV.
	 */
	public void init(int mode, byte[] key, byte[] iv) {
		init(key, iv);
	}

	public void crypt(byte[] input, int inOff, byte[] output, int outOff, int length) {
		engine.crypt(input, inOff, output, outOff, length);
	}
}
