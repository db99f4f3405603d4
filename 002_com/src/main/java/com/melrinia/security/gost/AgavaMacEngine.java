/*
 * Computes a GOST 28147 MAC over data streamed through update, using a native context. init copies
 * the 32-byte key and sets up the context. doFinal takes the native result, returns its first four
 * bytes and immediately re-initialises the context with the same key and sync, so a new MAC can
 * start without calling init again.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class AgavaMacEngine extends Mac {
	
	private long pe = 0;
	private long state = 0;
	private long context = 0;

	private byte[] key = new byte[32];
	/**
	 * Never written after construction, so every MAC starts from the same sync value.
	 */
	private byte[] sync = new byte[8];
	
	public AgavaMacEngine(GOST28147CipherParams params) {
		pe = AgavaCipherParam.getParam(params);
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_28147_MAC();
	}
	
	/**
	 * The key is copied into this object so that doFinal can re-initialise with it later.
	 */
	public void init(byte[] K) {
		if (K.length != 32) {
			throw new IllegalArgumentException("invalid key length: " + K.length);
		}		
		System.arraycopy(K, 0, key, 0, 32);
		initContext();
	}

	/**
	 * Requires a prior init; pos and len go straight to the native call.
	 */
	public void update(byte[] src, int pos, int len) {		
		int status = AgavaC.agava_GOST_28147_mac_update(context, src, pos, len);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_28147_mac_update: " + status);
		}
	}
	
	public byte[] doFinal() {
		byte[] ml = new byte[8];
		
		int status = AgavaC.agava_GOST_28147_mac_final(context, ml);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_28147_mac_final: " + status);
		}
		
		// Resets before returning so the next update begins a fresh MAC under the same key.
		initContext();		
		// the MAC is truncated to its first 4 bytes
		byte[] mg = new byte[4];
		mg[0] = ml[0];
		mg[1] = ml[1];
		mg[2] = ml[2];
		mg[3] = ml[3];
		
		return mg;
	}
	
	/**
	 * Zeroes the stored key copy after releasing the native handles.
	 */
	protected void finalize() {
		AgavaC.agava_GOST_28147_mac_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
		for (int i = 0; i < key.length; i++) {
			key[i] = 0;
		}
	}
	
	/**
	 * Clear must come before init so no state from the previous MAC carries into the next.
	 */
	private void initContext() {
		int status = AgavaC.agava_GOST_28147_mac_clear(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_28147_mac_clear: " + status);
		}
		
		status = AgavaC.agava_GOST_28147_mac_init(context, pe, state, key, sync);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_28147_mac_init: " + status);
		}
	}

}
