/*
 * Adapts a MacEngine over an interned copy of the S-box table to GostDigest: update keys the
 * engine, updateRange feeds data and digest returns doFinal.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.MacEngine;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;

/**
 * Реализация {@link GostDigest} на основе {@link MacEngine}.
 */
final class GostDigestAdapter extends GostDigest {

	private MacEngine engine;
	
	public GostDigestAdapter(SBox sbox) {
		this.engine = new MacEngine(SBox.intern(sbox.copyTable()));
	}
	
	/**
	 * Re-initializes the engine with a new Gost28147Engine instead of adding data, so call it
	 * before updateRange.
	 */
	@Override
	public final void update(byte[] key) {
		engine.init(new Gost28147Engine(key));
	}

	@Override
	public final void updateRange(byte[] data, int offset, int len) {
		engine.update(data, offset, len);		
	}

	@Override
	public final byte[] digest() {
		return engine.doFinal();
	}
}
