/*
 * Signs and verifies GOST R 34.10 digests through one native context per instance. initSign or
 * initVerify must come first: each clears the context, initialises it with the curve taken from
 * the supplied key and loads that key. sign or verify can then be called any number of times.
 * Because one context serves both roles, calling initVerify replaces the signing setup and
 * initSign replaces the verifying one.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECPrivateKey;
import com.melrinia.security.core.GOST3410ECPublicKey;
import com.melrinia.util.MathUtils;

final class AgavaECSignEngine extends Sign {
	
	/**
	 * Size of the buffer sign allocates; verify passes the caller's signature array to the native
	 * call without checking its length.
	 */
	public static final int SIGN_SIZE = 64;
	
	/**
	 * Private copy of the shared random state, handed to the context at every init.
	 */
	private long state = 0;
	private long context = 0;
	
	public AgavaECSignEngine() {
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_R3410();
	}
	
	/**
	 * Only wrapper keys are accepted, since the curve and d are read through getKey().
	 */
	public void initSign(PrivateKey key) {
		if (!(key instanceof GOST3410ECPrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410ECPrivateKeyWrapper: " + key);
		}
		GOST3410ECPrivateKey key2 = ((GOST3410ECPrivateKeyWrapper)key).getKey();
		GOST3410ECParams params = key2.getParams();
		int status;

		AgavaC.agava_GOST_R3410_clear(context);
		status = AgavaC.agava_GOST_R3410_init(context, AgavaECSignParam.getParam(params), state);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_init: " + status);
		}
		
		// The key slot is cleared before the new d is loaded.
		status = AgavaC.agava_GOST_R3410_clear_private_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_clear_private_key: " + status);
		}		
		
		byte[] signKey = MathUtils.alignArray(key2.getD(), 32);
		status = AgavaC.agava_GOST_R3410_set_private_key(context, signKey);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_set_private_key: " + status);
		}

		// wipe the local copy of the private key
		for (int i = 0; i < signKey.length; i++) {
			signKey[i] = 0;
		}
	}
	
	/**
	 * Requires a prior initSign; the digest goes to the native call as given, with no length check
	 * here.
	 */
	public byte[] sign(byte[] digest) {		
		byte[] result = new byte[SIGN_SIZE];

		int status = AgavaC.agava_GOST_R3410_sign(context, digest, result);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_sign: " + status);
		} 
		
		return result;
	}
	
	public void initVerify(PublicKey key) {
		if (!(key instanceof GOST3410ECPublicKeyWrapper)) {
			// The message holds only the key's string form.
			throw new IllegalArgumentException("" + key);
		}
		GOST3410ECPublicKey key2 = ((GOST3410ECPublicKeyWrapper)key).getKey();
		GOST3410ECParams params = key2.getParams();
		int status;

		AgavaC.agava_GOST_R3410_clear(context);
		status = AgavaC.agava_GOST_R3410_init(context, AgavaECSignParam.getParam(params), state);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_init: " + status);
		}

		status = AgavaC.agava_GOST_R3410_clear_public_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_clear_public_key: " + status);
		}

		// Qx and Qy are each fitted to 32 bytes with MathUtils.alignArray before loading.
		byte[] key_x = MathUtils.alignArray(key2.getQx(), 32);
		byte[] key_y = MathUtils.alignArray(key2.getQy(), 32);
		status = AgavaC.agava_GOST_R3410_set_public_key(context, key_x, key_y);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_set_public_key: " + status);
		}		
	}
	
	public boolean verify(byte[] digest, byte[] signature) {
		int status = AgavaC.agava_GOST_R3410_verify(context, digest, signature);
		// 0 - signature valid, 5 - signature invalid, anything else is an error
		switch (status) {
			// Any status other than the two matched here becomes a RuntimeException, so false
			// always means a signature that was checked and failed.
			case AgavaC.RET_OK: return true;
			case AgavaC.RET_INCORRECTSIGN: return false;
			default: throw new RuntimeException("Agava_GOST_R3410_verify: " + status);
		}
	}
	
	/**
	 * Frees the native context and this instance's random-state copy when the object is collected.
	 */
	protected void finalize() {
		AgavaC.agava_GOST_R3410_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
	}
	
}
