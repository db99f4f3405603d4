/*
 * Wraps the native GOST 28147 feedback-gamma mode. The constructor takes a shared parameter
 * handle, a random-state handle and a fresh native context. init checks the mode, an 8-byte sync
 * and a 32-byte key, then rebuilds the context. crypt encrypts or decrypts size bytes according to
 * the mode chosen at init. finalize frees the context and random state, but leaves the parameter
 * handle to the AgavaCipherParam cache that shares it.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class AgavaCipherCFB extends Cipher {
	
	private long pe = 0;
	private long state = 0;	
	private long context = 0;
	/**
	 * 0 encrypts and 1 decrypts; only init assigns it.
	 */
	private int opmode;

	public AgavaCipherCFB(GOST28147CipherParams params) {
		pe = AgavaCipherParam.getParam(params);
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_28147_Gamma_FB();
	}

	public void init(int mode, byte[] key, byte[] sync) {
		switch (mode) {
			case 0: // encrypt
			case 1: // decrypt
				opmode = mode;
				break;
			default: throw new IllegalArgumentException("invalid mode: " + mode);
		}
		if (sync.length != 8) 
			throw new IllegalArgumentException("invalid sync length: " + sync.length);		
		if (key.length != 32)
			throw new IllegalArgumentException("invalid key length: " + key.length);

		// Clearing first lets init be called again on the same object to restart with a new key or
		// sync.
		int ret = AgavaC.agava_GOST_28147_gamma_fb_clear(context);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_gamma_fb_clear: " + ret);

		ret = AgavaC.agava_GOST_28147_gamma_fb_init(context, pe, state, key, sync);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_gamma_fb_init: " + ret);
	}

	public void crypt(byte[] in, int inOff, byte[] out, int outOff, int size) {
		int ret;
		switch (opmode) {
			case 0:
				ret = AgavaC.agava_GOST_28147_gamma_fb_encrypt(
						context, in, inOff, out, outOff, size);
				if (ret != AgavaC.RET_OK)
					throw new RuntimeException("Agava_GOST_28147_gamma_fb_encrypt: " + ret);
				break;
			case 1:
				ret = AgavaC.agava_GOST_28147_gamma_fb_decrypt(
						context, in, inOff, out, outOff, size);
				if (ret != AgavaC.RET_OK)
					throw new RuntimeException("Agava_GOST_28147_gamma_fb_decrypt: " + ret);
				break;
		}
	}

	protected void finalize() {
		AgavaC.agava_GOST_28147_gamma_fb_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
	}
}
