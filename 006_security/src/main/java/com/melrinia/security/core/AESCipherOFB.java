/*
 * Runs AES in OFB mode through the shared CipherBase buffering. Each init passes a copy of the key
 * bytes, the IV and a starting position (0 by default) to init2.
 */
package com.melrinia.security.core;

public final class 	AESCipherOFB extends CipherBase {

	public AESCipherOFB() {
		super(new BufferedBlockCipher(new OfbMode(new AESBlockCipher())));
	}

	public final void	init(int direction, AESSecretKey key, byte[] initVector) {
		init(direction, key, initVector, 0);
	}


	public final void	init(int direction, AESSecretKey key, byte[] initVector, int position) {
		init2(direction, key.getValue(), initVector, position);
	}
}
