/*
 * Runs bare AES blocks with no chaining mode, so init takes no IV and hands a copy of the key
 * bytes and a starting position (0 by default) to initNoSync.
 */
package com.melrinia.security.core;

public final class 	AESCipherECB extends CipherBase {

	public AESCipherECB() {
		super(new BufferedBlockCipher(new AESBlockCipher()));
	}

	public final void	 init(int direction, AESSecretKey key) {
		initNoSync(direction, key.getValue(), 0);
	}


	public final void	 init(int direction, AESSecretKey key, int position) {
		initNoSync(direction, key.getValue(), position);
	}
}
