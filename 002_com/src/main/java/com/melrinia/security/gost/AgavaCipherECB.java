/*
 * Wraps native GOST 28147 simple-replacement (ECB) encryption. init checks the mode and a 32-byte
 * key, then clears and re-initializes the native context, and crypt encrypts or decrypts with it.
 * The three-argument init serves the shared Cipher signature and ignores sync, because this mode
 * takes none. finalize frees the context and random state, but not the cached parameter handle.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class AgavaCipherECB extends Cipher {
	
	private long pe = 0;
	private long state = 0;	
	private long context = 0;	
	private int opmode;

	public AgavaCipherECB(GOST28147CipherParams params) {
		pe = AgavaCipherParam.getParam(params);
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_28147_ECB();
	}

	public void init(int mode, byte[] key) {
		switch (mode) {
			case 0: // encrypt
			case 1: // decrypt
				opmode = mode;
				break;
			default: throw new IllegalArgumentException("invalid mode: " + mode);
		}
		if (key.length != 32)
			throw new IllegalArgumentException("invalid key length: " + key.length);

		// Clearing before init lets a repeated init replace the previous key on the same context.
		int ret = AgavaC.agava_GOST_28147_ecb_clear(context);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_ecb_clear: " + ret);

		ret = AgavaC.agava_GOST_28147_ecb_init(context, pe, state, key);
		if (ret != AgavaC.RET_OK)
			throw new RuntimeException("Agava_GOST_28147_ecb_init: " + ret);
	}

	public void init(int opmode, byte[] key, byte[] sync) {
		init(opmode, key);
	}

	public void crypt(byte[] in, int inOff, byte[] out, int outOff, int size) {
		int ret;
		switch (opmode) {
			case 0:
				ret = AgavaC.agava_GOST_28147_ecb_encrypt(
						context, in, inOff, out, outOff, size);
				if (ret != AgavaC.RET_OK)
					throw new RuntimeException("Agava_GOST_28147_ecb_encrypt: " + ret);
				break;
			case 1:
				ret = AgavaC.agava_GOST_28147_ecb_decrypt(
						context, in, inOff, out, outOff, size);
				if (ret != AgavaC.RET_OK)
					throw new RuntimeException("Agava_GOST_28147_ecb_decrypt: " + ret);
				break;
		}
	}

	protected void finalize() {
		AgavaC.agava_GOST_28147_ecb_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
	}
}
