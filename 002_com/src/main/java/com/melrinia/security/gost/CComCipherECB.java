/*
 * Runs GOST 28147 in ECB mode through a native CryptoCom context that is allocated at construction
 * and freed in finalize. init sets the key and direction, and crypt then passes data to the native
 * update.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class CComCipherECB extends Cipher {

	private int sbox;

	private long context;

	public CComCipherECB(GOST28147CipherParams cipherParams) {
		context = 0;
		sbox = CComParam.getParam(cipherParams);
		context = CryptoCom.GOSTE_new();
	}

	public void init(int mode, byte[] key) {
		// native direction flag is the inverse of the mode value
		int direct;
		switch (mode) {
		case 0:
			direct = 1;
			break;

		case 1:
			direct = 0;
			break;

		default:
			throw new IllegalArgumentException("invalid mode: " + mode);
		}

		// The key must be exactly 32 bytes (256 bits); no sync is checked, since this mode has
		// none.
		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: "
					+ key.length);
		}
		// native mode 0 = ECB
		CryptoCom.GOSTE_init(context, 0, direct, key,
				null, sbox);
	}

	/**
	 * ECB has no sync, so the three-argument form drops it and the native init receives null.
	 */
	public void init(int mode, byte[] key, byte[] sync) {
		init(mode, key);
	}

	public void crypt(byte[] input, int inputOffest, byte[] output,
			int outputOffset, int length) {
		CryptoCom.GOSTE_update(context, input, inputOffest, output, outputOffset, length);
	}

	protected void finalize() {
		CryptoCom.GOSTE_free(context);
	}

}
