/*
 * Supplies each GOST primitive as a new STD wrapper around a core engine, so no two callers share
 * cipher, digest, MAC, key-generator or signer state. Cipher, MAC and digest objects take GOST
 * 28147 parameters, while key generators take either DL or EC parameters.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

class STDCryptoFactory extends CryptoFactory {
	public STDCryptoFactory() {

	}

	protected void canBeUsed() {

	}

	public String getName() {
		return "STANDARD WITH 'GOST R 34.10-2001'";
	}

	public Cipher getCipherECB(GOST28147CipherParams params) {
		return new STDCipherECB(params);
	}

	public Cipher getCipherOFB(GOST28147CipherParams params) {
		return new STDCipherOFB(params);
	}

	public Cipher getCipherCFB(GOST28147CipherParams params) {
		return new STDCipherCFB(params);
	}

	public Mac getMacEngine(GOST28147CipherParams params) {
		return new STDMacEngine(params);
	}

	public Digest getDigestEngine(GOST28147CipherParams params) {
		return new STDDigestEngine(params);
	}

	/**
	 * The overload is chosen at compile time from DEFAULT_1's declared type; RFC4357 maps
	 * DEFAULT_1 to the test parameter-set OID.
	 */
	public KeyGen getKeyGenerator() {
		return getKeyGenerator(GOST3410ECParams.DEFAULT_1);
	}

	protected KeyGen getKeyGenerator(GOST3410Params params) {
		return new STDKeyGenerator(params);
	}

	protected KeyGen getKeyGenerator(GOST3410ECParams params) {
		return new STDECKeyGenerator(params);
	}

	public Sign getSignEngine() {
		return new STDSignEngine();
	}

	/**
	 * Signer for keys from the EC generator; STDSignEngine from getSignEngine accepts only the
	 * non-EC wrapper types.
	 */
	public Sign getECSignEngine() {
		return new STDECSignEngine();
	}

	public RndGen getRndGenerator() {
		return new STDRndGenerator();
	}
}
