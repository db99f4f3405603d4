/*
 * Computes a GOST 28147 MAC through the core engine: init wraps the raw key bytes, update feeds
 * data, and doFinal returns the engine's result unchanged.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherMAC;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

class STDMacEngine extends Mac {
	private GOST28147CipherMAC engine;

	public STDMacEngine(GOST28147CipherParams params) {
		engine = new GOST28147CipherMAC(params);
	}

	public void init(byte[] key) {
		engine.init(new GOST28147SecretKey(key));
	}

	public void update(byte[] input, int offset, int length) {
		engine.update(input, offset, length);
	}

	public byte[] doFinal() {
		return engine.doFinal();
	}
}
