package com.melrinia.security.core;

/**
 * Implements GOST R 34.10—1994 algorithm for cryptographic key establishment
 * (key exchange)
 * 
 */
public final class GOSTR34101994VKO {

	private GOSTR34101994VKO() {
	}

	/**
	 * Generates shared secret key
	 * 
	 * This function should be used to generate KEK
	 * 
	 * @param pk
	 *            private key of this node
	 * @param pubKey
	 *            public key of corresponding node
	 * @param params
	 *            block cipher params object used to initialize the
	 *            {@link GOST3411Digest} instance
	 * 
	 * @return byte string which contains 32 bytes of shared secret key (key
	 *         encryption key, KEK)
	 */
	public static byte[] generateKEK(final GOST3410PrivateKey pk,
			final GOST3410PublicKey pubKey, final GOST28147CipherParams params) {
		// The result of the modular power is taken as 32 words, giving a 1024-bit value that is
		// turned into 128 bytes below.
		final int[] k = new int[32];

		final GOST3410Params gParams = pk.getParams();

		final GFp mod = new GFp(gParams.getModulus());
		// k = (Y^x mod p), Y - public value, x - private value
		mod.modPow(pubKey.getValue(), pk.getScalar(), k);

		// All 128 bytes, including leading zero words, are hashed, so the KEK depends on the
		// fixed-width form and not on the shortest one.
		final byte[] secretKey = Utils.toByteArray(k, k.length * 4);

		final GOST3411Digest digest = new GOST3411Digest(params);
		// Hashing starts from a zero sync value; both parties must do the same to obtain the same
		// KEK.
		digest.init();
		digest.update(secretKey, 0, secretKey.length);
		return digest.doFinal();
	}
}
