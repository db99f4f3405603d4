/*
 * Signs and verifies with GOST3410Sign using non-EC key wrappers. initSign must precede sign and
 * initVerify must precede verify.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410Sign;
import com.melrinia.security.core.SecurePRNG;

class STDSignEngine extends Sign {
	private GOST3410Sign engine;

	public STDSignEngine() {
		engine = new GOST3410Sign();
	}

	public void initSign(PrivateKey key) {
		if (!(key instanceof GOST3410PrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410PrivateKeyWrapper: " + key);
		}
		// Each initSign passes a new SecurePRNG to the engine along with the unwrapped key.
		engine.initSign(((GOST3410PrivateKeyWrapper) key).getKey(), new SecurePRNG());
	}

	public byte[] sign(byte[] data) {
		return engine.sign(data);
	}

	public void initVerify(PublicKey key) {
		if (!(key instanceof GOST3410PublicKeyWrapper)) {
			// The message is only the key's string form, "null" for a null key.
			throw new IllegalArgumentException("" + key);
		}
		engine.initVerify(((GOST3410PublicKeyWrapper) key).getKey());
	}

	public boolean verify(byte[] data, byte[] signature) {
		return engine.verify(data, signature);
	}
}
