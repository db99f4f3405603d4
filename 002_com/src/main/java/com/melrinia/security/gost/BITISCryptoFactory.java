/*
 * Supplies the BITIS-backed GOST engines: each getter builds a fresh cipher, MAC, digest, signer
 * or random generator over the BITIS classes, passing on the caller's GOST 28147 parameters where
 * it takes them. Only the classic GOST R 34.10 signature is offered, and both elliptic-curve
 * requests throw a RuntimeException.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

class BITISCryptoFactory extends CryptoFactory {

	public BITISCryptoFactory() {
	}

	protected void canBeUsed() {
		// default implementation is OK
	}

	public String getName() {
		return "BITIS";
	}

	public Cipher getCipherECB(GOST28147CipherParams cipherParams) {
		return new BITISCipherECB(cipherParams);
	}

	public Cipher getCipherOFB(GOST28147CipherParams cipherParams) {
		return new BITISCipherOFB(cipherParams);
	}

	public Cipher getCipherCFB(GOST28147CipherParams cipherParams) {
		return new BITISCipherCFB(cipherParams);
	}

	public Mac getMacEngine(GOST28147CipherParams cipherParams) {
		return new BITISMacEngine(cipherParams);
	}

	public Digest getDigestEngine(GOST28147CipherParams cipherParams) {
		return new BITISDigestEngine(cipherParams);
	}

	/**
	 * Without explicit parameters, keys are generated over GOST3410Params.DEFAULT_2 rather than an
	 * elliptic curve, since this factory has no elliptic-curve support.
	 */
	public KeyGen getKeyGenerator() {
		return getKeyGenerator(GOST3410Params.DEFAULT_2);
	}

	protected KeyGen getKeyGenerator(GOST3410Params algParams) {
		return new STDKeyGenerator(algParams);
	}

	protected KeyGen getKeyGenerator(GOST3410ECParams algParams) {
		throw new RuntimeException(
				"Unsupported algorithm \"GOST R 34.10-2001\"");
	}

	public Sign getSignEngine() {
		return new BITISSignEngine();
	}

	public Sign getECSignEngine() {
		throw new RuntimeException(
				"Unsupported algorithm \"GOST R 34.10-2001\"");
	}

	public RndGen getRndGenerator() {
		return new BITISRndGenerator();
	}

}
