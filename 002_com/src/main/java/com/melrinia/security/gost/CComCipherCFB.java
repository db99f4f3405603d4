/*
 * Runs GOST 28147 in CFB mode through the native CryptoCom library. The constructor looks up the
 * S-box handle and allocates a native context, init configures that context with the key, the
 * 8-byte sync and the direction, and crypt streams data through it. init must come before crypt,
 * and the native context is released only in finalize.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;

final class CComCipherCFB extends Cipher {

	private int sbox;

	private long context;

	public CComCipherCFB(GOST28147CipherParams cipherParams) {
		context = 0;
		sbox = CComParam.getParam(cipherParams);
		context = CryptoCom.GOSTE_new();
	}

	public void init(int mode, byte[] key, byte[] sync) {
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

		// The sync must be 8 bytes, one 64-bit GOST block, and the key must be 32 bytes, or 256
		// bits.
		if (sync.length != 8) {
			throw new IllegalArgumentException("invalid sync length: "
					+ sync.length);
		}
		if (key.length != 32) {
			throw new IllegalArgumentException("invalid key length: "
					+ key.length);
		}
		// native mode 2 = CFB
		CryptoCom.GOSTE_init(context, 2, direct, key,
				sync, sbox);
	}

	public void crypt(byte[] input, int inputOffest, byte[] output,
			int outputOffset, int length) {
		CryptoCom.GOSTE_update(context, input, inputOffest, output, outputOffset, length);
	}

	protected void finalize() {
		CryptoCom.GOSTE_free(context);
	}

}
