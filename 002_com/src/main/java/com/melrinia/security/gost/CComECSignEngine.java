/*
 * Signs and verifies elliptic-curve GOST digests through CryptoCom. initSign takes the opaque
 * private key, its curve handle and the native context of its key container, while initVerify
 * takes the public coordinates and the curve handle. params is shared by both, so whichever init
 * ran last decides the curve.
 */
package com.melrinia.security.gost;

import com.melrinia.security.PrivateKey;
import com.melrinia.security.PublicKey;
import com.melrinia.security.core.GOST3410ECPublicKey;

final class CComECSignEngine extends Sign {

	private long pse;

	private byte[] opaquePrivateKey;

	private int params;

	private byte[] publicKeyX;

	private byte[] publicKeyY;

	public CComECSignEngine() {
		pse = 0;
	}

	public void initSign(PrivateKey privateKey) {
		if (!(privateKey instanceof CComGOST3410PrivateKey)) {
			throw new IllegalArgumentException("not CComGOST3410PrivateKey: "
					+ privateKey);
		}
		CComGOST3410PrivateKey ccomPrivKey = (CComGOST3410PrivateKey) privateKey;
		opaquePrivateKey = ccomPrivKey.getKey();

		params = CComParam.getParam(((GOST3410ECParamsWrapper) ccomPrivKey
				.getAlgParams()).getParams());
		pse = ccomPrivKey.getKeyContainer().getContext();
	}

	public byte[] sign(byte[] digest) {
		return CryptoCom.ECGOST_sign_digest(pse, params, opaquePrivateKey,
				digest);
	}

	public void initVerify(PublicKey publicKey) {
		// Only GOST3410ECPublicKeyWrapper keys are accepted; other key types fail at this cast
		// with a ClassCastException.
		GOST3410ECPublicKey pubKey = ((GOST3410ECPublicKeyWrapper) publicKey)
				.getKey();
		publicKeyX = pubKey.getQx();
		publicKeyY = pubKey.getQy();
		params = CComParam.getParam(pubKey.getParams());
	}

	public boolean verify(byte[] digest, byte[] signature) {
		return CryptoCom.ECGOST_verify_digest(params, publicKeyX, publicKeyY,
				digest, signature);
	}

}
