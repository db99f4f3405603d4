/*
 * Supplies GOST engines backed by the native CryptoCom library: ciphers, MAC, digest, classic and
 * elliptic-curve key generation and signing, and random bytes. Each getter builds a fresh engine.
 * canBeUsed checks beforehand that the native side is usable, and getName includes the version the
 * library reports.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

class CComCryptoFactory extends CryptoFactory {

	public CComCryptoFactory() {
	}

	/**
	 * Returns quietly only when the native check reports true. A Throwable thrown during the check
	 * becomes the cause of a DefectiveCryptoFactoryException, and a false answer raises one with
	 * no cause.
	 */
	protected void canBeUsed() throws DefectiveCryptoFactoryException {
		try {
			if (CryptoCom.canBeUsed()) {
				return;
			}
		} catch (Throwable t) {
			throw new DefectiveCryptoFactoryException("ccom", t);
		}
		throw new DefectiveCryptoFactoryException("ccom");
	}

	public String getName() {
		return new StringBuffer().append("CRYPTO-COM ").append(
				CryptoCom.getVersion()).toString();
	}

	public Cipher getCipherECB(GOST28147CipherParams cipherParams) {
		return new CComCipherECB(cipherParams);
	}

	public Cipher getCipherOFB(GOST28147CipherParams cipherParams) {
		return new CComCipherOFB(cipherParams);
	}

	public Cipher getCipherCFB(GOST28147CipherParams cipherParams) {
		return new CComCipherCFB(cipherParams);
	}

	public Mac getMacEngine(GOST28147CipherParams cipherParams) {
		return new CComMacEngine(cipherParams);
	}

	public Digest getDigestEngine(GOST28147CipherParams cipherParams) {
		return new CComDigestEngine(cipherParams);
	}

	/**
	 * Unlike the classic-only factory, the default key generator here uses the elliptic-curve
	 * parameters GOST3410ECParams.DEFAULT_1.
	 */
	public KeyGen getKeyGenerator() {
		return getKeyGenerator(GOST3410ECParams.DEFAULT_1);
	}

	protected KeyGen getKeyGenerator(GOST3410Params algParams) {
		return new CComKeyGenerator(algParams);
	}

	protected KeyGen getKeyGenerator(GOST3410ECParams algParams) {
		return new CComECKeyGenerator(algParams);
	}

	public Sign getSignEngine() {
		return new CComSignEngine();
	}

	public Sign getECSignEngine() {
		return new CComECSignEngine();
	}

	public RndGen getRndGenerator() {
		return new CComRndGenerator();
	}

}
