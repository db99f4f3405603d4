/*
 * Adapts the core GOST 28147 ECB engine to the Cipher API, wrapping raw key bytes in a
 * GOST28147SecretKey.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherECB;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

final class STDCipherECB extends Cipher {
	private GOST28147CipherECB engine;

	public STDCipherECB(GOST28147CipherParams params) {
		engine = new GOST28147CipherECB(params);
	}

	public void init(int mode, byte[] key) {
		engine.init(mode, new GOST28147SecretKey(key));
	}

	/**
	 * ECB takes no IV, so this form drops iv and defers to init(mode, key).
	 */
	public void init(int mode, byte[] key, byte[] iv) {
		init(mode, key);
	}

	public void crypt(byte[] input, int inOff, byte[] output, int outOff, int length) {
		engine.crypt(input, inOff, output, outOff, length);
	}
}
