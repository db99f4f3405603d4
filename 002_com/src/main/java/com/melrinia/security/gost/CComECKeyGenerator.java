/*
 * Generates GOST R 34.10-2001 elliptic-curve key pairs through CryptoCom. generate creates a fresh
 * key container and has the native side fill a 36-byte opaque private key and the 32-byte public
 * coordinates x and y, which it then wraps. The getters throw until generate has run, and each
 * generate replaces the previous pair. getPublic(PrivateKey) recomputes the public point from an
 * existing opaque key.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECParams;

final class CComECKeyGenerator extends KeyGen {

	private GOST3410ECParams algParams;

	/**
	 * The native handle for algParams, looked up once in the constructor.
	 */
	private int params;

	private PrivateKey privateKey;

	private PublicKey publicKey;

	public CComECKeyGenerator(GOST3410ECParams algParams) {
		this.privateKey = null;
		this.publicKey = null;
		this.algParams = algParams;
		this.params = CComParam.getParam(algParams);
	}

	public void init(byte[] seed) {
	}

	public void generate() {
		CComKeyContainer keyContainer = new CComKeyContainer();
		byte[] opaqueKey = new byte[36];
		byte[] q_x = new byte[32];
		byte[] q_y = new byte[32];
		CryptoCom.ECGOST_generate_key(keyContainer.getContext(), params,
				opaqueKey, q_x, q_y);
		// The private key keeps its container, whose native context signing later reuses.
		privateKey = new CComGOST3410PrivateKey(algParams, opaqueKey,
				keyContainer);
		publicKey = new GOST3410ECPublicKeyWrapper(algParams, q_x, q_y);
	}

	public PrivateKey getPrivate() {
		if (null == privateKey) {
			throw new IllegalStateException("not generated");
		}
		return privateKey;
	}

	public PublicKey getPublic() {
		if (null == publicKey) {
			throw new IllegalStateException("not generated");
		}
		return publicKey;
	}

	public PublicKey getPublic(PrivateKey privKey) {
		if (!(privKey instanceof CComGOST3410PrivateKey)) {
			throw new IllegalArgumentException("not CComGOST3410PrivateKey: "
					+ privKey);
		}
		CComGOST3410PrivateKey ccomPriv = (CComGOST3410PrivateKey) privKey;
		// The native curve handle comes from the private key's own parameters; a key whose
		// getAlgParams is not a GOST3410ECParamsWrapper fails here with a ClassCastException.
		int _params = CComParam.getParam(((GOST3410ECParamsWrapper) ccomPriv
				.getAlgParams()).getParams());
		byte[] q_x = new byte[32];
		byte[] q_y = new byte[32];
		CryptoCom.ECGOST_generate_public_key(ccomPriv.getKeyContainer()
				.getContext(), _params, ccomPriv.getKey(), q_x, q_y);
		return new GOST3410ECPublicKeyWrapper(algParams, q_x, q_y);
	}

}
