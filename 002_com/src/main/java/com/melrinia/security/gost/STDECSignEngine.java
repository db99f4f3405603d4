/*
 * Signs and verifies with GOST3410ECSign, unwrapping this package's EC key wrappers. initSign must
 * precede sign and initVerify must precede verify.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECSign;
import com.melrinia.security.core.SecurePRNG;

class STDECSignEngine extends Sign {
	private GOST3410ECSign engine;

	public STDECSignEngine() {
		engine = new GOST3410ECSign();
	}

	public void initSign(PrivateKey key) {
		if (!(key instanceof GOST3410ECPrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410ECPrivateKeyWrapper: " + key);
		}
		// Each initSign passes a new SecurePRNG to the engine along with the unwrapped key.
		engine.initSign(((GOST3410ECPrivateKeyWrapper) key).getKey(), new SecurePRNG());
	}

	public byte[] sign(byte[] data) {
		return engine.sign(data);
	}

	public void initVerify(PublicKey key) {
		if (!(key instanceof GOST3410ECPublicKeyWrapper)) {
			// The message is only the key's string form, "null" for a null key.
			throw new IllegalArgumentException("" + key);
		}
		engine.initVerify(((GOST3410ECPublicKeyWrapper) key).getKey());
	}

	public boolean verify(byte[] data, byte[] signature) {
		return engine.verify(data, signature);
	}
}
