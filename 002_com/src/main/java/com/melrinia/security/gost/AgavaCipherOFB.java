/*
 * Wraps the native GOST 28147 gamma mode. init checks an 8-byte sync and a 32-byte key, then
 * clears and re-initializes the context. crypt applies the keystream, so one call serves both
 * directions and no mode is stored. finalize frees the context and random-state handle, leaving
 * the shared parameter handle to AgavaCipherParam.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class AgavaCipherOFB extends Cipher {
	
	private long pe = 0;
	private long state = 0;	
	private long context = 0;

	public AgavaCipherOFB(GOST28147CipherParams params) {
		pe = AgavaCipherParam.getParam(params);
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_28147_Gamma();
	}
	
	public void init(byte[] key, byte[] sync) {
		if (sync.length != 8) 
			throw new IllegalArgumentException("invalid sync length: " + sync.length);		
		if (key.length != 32)
			throw new IllegalArgumentException("invalid key length: " + key.length);

		int ret = AgavaC.agava_GOST_28147_gamma_clear(context);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_gamma_clear: " + ret);

		ret = AgavaC.agava_GOST_28147_gamma_init(context, pe, state, key, sync);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_gamma_init: " + ret);		
	}

	/**
	 * The operation code is ignored because gamma_crypt handles encryption and decryption alike.
	 */
	public void init(int opmode, byte[] key, byte[] sync) {
		init(key, sync);
	}

	public void crypt(byte[] in, int inOff, byte[] out, int outOff, int size) {
		int ret = AgavaC.agava_GOST_28147_gamma_crypt(
				context, in, inOff, out, outOff, size);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_gamma_crypt: " + ret);
	}

	protected void finalize() {
		AgavaC.agava_GOST_28147_gamma_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
	}
}
