/*
 * Runs GOST 28147 in OFB mode through a native CryptoCom context that is allocated at construction
 * and freed in finalize. init loads the 256-bit key and the 8-byte sync, and crypt streams data
 * through the context.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class CComCipherOFB extends Cipher {

	private int sbox;

	private long context;

	public CComCipherOFB(GOST28147CipherParams cipherParams) {
		context = 0;
		sbox = CComParam.getParam(cipherParams);
		context = CryptoCom.GOSTE_new();
	}

	/**
	 * The mode argument is not checked, so any value sets up the same native state.
	 */
	public void init(int mode, byte[] key, byte[] sync) {
		if (sync.length != 8) {
			throw new IllegalArgumentException("invalid sync length: "
					+ sync.length);
		}
		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: "
					+ key.length);
		}
		// native mode 1 = OFB; direction does not matter for a gamma mode
		CryptoCom.GOSTE_init(context, 1,
				0, key, sync, sbox);
	}

	public void crypt(byte[] input, int inputOffest, byte[] output,
			int outputOffset, int length) {
		CryptoCom.GOSTE_update(context, input, inputOffest, output, outputOffset, length);
	}

	protected void finalize() {
		CryptoCom.GOSTE_free(context);
	}

}
