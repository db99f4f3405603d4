package com.melrinia.security.core;

/**
 * Implements GOST R 34.10—2001 algorithm for cryptographic key establishment
 * (key exchange)
 * 
 */
public final class GOSTR34102001VKO extends GOSTR3410VKO {

	private GOSTR34102001VKO() {
	}

	/**
	 * Generates shared secret key
	 * 
	 * This function should be used to generate KEK
	 * 
	 * @param privateKey
	 *            private key of this node
	 * @param publicKey
	 *            public key of corresponding node
	 * @param params
	 *            block cipher params object
	 * @param ukm
	 *            additional random value
	 * 
	 * @return byte string which contains 32 bytes of shared secret key (key
	 *         encryption key, KEK)
	 */
	public static byte[] generateKEK(final GOST3410ECPrivateKey privateKey,
			final GOST3410ECPublicKey publicKey,
			final GOST28147CipherParams params, final byte[] ukm) {
		// The key exchange itself is done by the shared GOSTR3410VKO helper, using the curve
		// parameters of the private key and the ukm value. Both parties must pass the same ukm to
		// obtain the same KEK.
		return GOSTR3410VKO.generateSharedSecret(privateKey.getParams(),
				privateKey.getScalar(), publicKey.getPoint(), ukm, params, null);
	}

}
