/*
 * Generates GOST R 34.10 elliptic-curve key pairs through a native context reached via AgavaC, and
 * can also rebuild a public key from an existing private key. The constructor resolves the curve
 * to a cached native parameter handle, takes its own copy of the shared random state and allocates
 * one native context. Both generate and getPublic(PrivateKey) reuse that context without locking,
 * clearing and re-initialising it each time. generate stores the pair in fields that getPrivate
 * and getPublic hand back. finalize frees the context and random state but not the parameter
 * handle, which stays in the parameter cache.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECPrivateKey;
import com.melrinia.util.MathUtils;

final class AgavaECKeyGenerator extends KeyGen {

	/**
	 * Native random-state handle copied from the shared generator for this instance alone; freed
	 * in finalize.
	 */
	private long state = 0;
	/**
	 * Native key context shared by generate and getPublic(PrivateKey); each of them clears and
	 * re-initialises it before use.
	 */
	private long context = 0;
	private GOST3410ECParams ecParams = null;
	/**
	 * Handle owned by AgavaECSignParam's cache, so finalize leaves it alone.
	 */
	private long params = 0;
	private PrivateKey privateKey = null;
	private PublicKey publicKey = null;
	
	public AgavaECKeyGenerator(GOST3410ECParams ecParams) {
		this.ecParams = ecParams;
		params = AgavaECSignParam.getParam(this.ecParams);
		state = AgavaRndGenerator.getContext();
		context = AgavaC.agava_GOST_R3410();
	}
	
	/**
	 * The seed is ignored; randomness comes only from the state copied in the constructor.
	 */
	public void init(byte[] seed) {		
	}
	
	public void generate() {		
		int status;

		// Clearing first drops whatever key an earlier call left in the context before init loads
		// the curve again.
		AgavaC.agava_GOST_R3410_clear(context);
		status = AgavaC.agava_GOST_R3410_init(context, params, state);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_init: " + status);
		}
		
		status = AgavaC.agava_GOST_R3410_gen_private_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_gen_private_key: " + status);
		}

		// The 32-byte buffers here match the width used for keys and curve values throughout these
		// engines.
		byte[] tmpD = new byte[32];
		status = AgavaC.agava_GOST_R3410_get_private_key(context, tmpD);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_get_private_key: " + status);
		}

		privateKey = new GOST3410ECPrivateKeyWrapper(ecParams, tmpD);
		
		status = AgavaC.agava_GOST_R3410_gen_public_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_gen_public_key: " + status);
		}
		
		byte[] tmpQx = new byte[32];
		byte[] tmpQy = new byte[32];
		status = AgavaC.agava_GOST_R3410_get_public_key(context, tmpQx, tmpQy);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_get_public_key: " + status);
		}
		
		publicKey = new GOST3410ECPublicKeyWrapper(ecParams, tmpQx, tmpQy);
		
		// Both keys now live in Java objects, so the native copies are wiped and the context holds
		// no key material between calls.
		status = AgavaC.agava_GOST_R3410_clear_private_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_clear_private_key: " + status);
		}
		status = AgavaC.agava_GOST_R3410_clear_public_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_clear_public_key: " + status);
		}
	}

	/**
	 * Throws until a generate call has stored a private key.
	 */
	public PrivateKey getPrivate() {
		if (privateKey == null) {
			throw new IllegalStateException("not generated");
		}
		return privateKey;
	}
	
	public PublicKey getPublic() {
		if (publicKey == null) {
			throw new IllegalStateException("not generated");
		}
		return publicKey;
	}
	
	/**
	 * Derives Q from d using the curve carried by the given key rather than the constructor's
	 * curve, and leaves the stored key pair untouched.
	 */
	public PublicKey getPublic(PrivateKey privateKey) {
		if (!(privateKey instanceof GOST3410ECPrivateKeyWrapper)) {
			throw new IllegalArgumentException("not GOST3410ECPrivateKeyWrapper: " + privateKey);
		}
		
		GOST3410ECPrivateKey key = ((GOST3410ECPrivateKeyWrapper)privateKey).getKey();
		GOST3410ECParams params = key.getParams();
		int status;

		AgavaC.agava_GOST_R3410_clear(context);
		status = AgavaC.agava_GOST_R3410_init(context, AgavaECSignParam.getParam(params), state);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_init: " + status);
		}
		
		// d goes through MathUtils.alignArray with width 32 before the native call, as in the
		// signing engine.
		byte[] signKey = MathUtils.alignArray(key.getD(), 32);
		status = AgavaC.agava_GOST_R3410_set_private_key(context, signKey);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_set_private_key: " + status);
		}

		status = AgavaC.agava_GOST_R3410_gen_public_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_gen_public_key: " + status);
		}
		
		byte[] tmpQx = new byte[32];
		byte[] tmpQy = new byte[32];
		status = AgavaC.agava_GOST_R3410_get_public_key(context, tmpQx, tmpQy);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_get_public_key: " + status);
		}
		
		status = AgavaC.agava_GOST_R3410_clear_private_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_clear_private_key: " + status);
		}
		status = AgavaC.agava_GOST_R3410_clear_public_key(context);
		if (status != AgavaC.RET_OK) {
			throw new RuntimeException("Agava_GOST_R3410_clear_public_key: " + status);
		}
		
		return new GOST3410ECPublicKeyWrapper(params, tmpQx, tmpQy); 
	}
	
	/**
	 * Runs at garbage collection; the parameter handle is not freed here because other objects may
	 * share it through the cache.
	 */
	protected void finalize() {
		AgavaC.agava_GOST_R3410_clear(context);
		AgavaC.mem_free(context);
		AgavaC.mem_free(state);
	}
	
}
