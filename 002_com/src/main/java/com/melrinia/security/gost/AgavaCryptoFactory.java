/*
 * Supplies native-backed GOST engines: ciphers, MAC, digest, elliptic-curve key generation and
 * elliptic-curve signing come from the Agava wrappers. Key generation for GOST3410Params and the
 * plain sign engine use the STD classes.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;

class AgavaCryptoFactory extends CryptoFactory {

	public AgavaCryptoFactory() {
	}
	
	/**
	 * Calling AgavaC.canBeUsed forces the native library to load. A load failure is wrapped with
	 * its cause, and a false result throws without one.
	 */
	protected void canBeUsed() throws DefectiveCryptoFactoryException {
		try {
			if (AgavaC.canBeUsed())
				return;
		} catch (Throwable t) {
			throw new DefectiveCryptoFactoryException("agava", t);
		}
		throw new DefectiveCryptoFactoryException("agava");
	}
	
	public String getName() {
		return "AGAVAC";
	}
	
	public Cipher getCipherECB(GOST28147CipherParams params) {
		return new AgavaCipherECB(params);
	}

	public Cipher getCipherOFB(GOST28147CipherParams params) {
		return new AgavaCipherOFB(params);
	}

	public Cipher getCipherCFB(GOST28147CipherParams params) {
		return new AgavaCipherCFB(params);
	}

	public Mac getMacEngine(GOST28147CipherParams params) {
		return new AgavaMacEngine(params);
	}	

	public Digest getDigestEngine(GOST28147CipherParams params) {
		return new AgavaDigestEngine(params);
	}	

	public KeyGen getKeyGenerator() {
		return getKeyGenerator(GOST3410ECParams.DEFAULT_1);
	}

	/**
	 * Which of the two overloads runs is fixed at compile time by the declared type of the
	 * argument.
	 */
	protected KeyGen getKeyGenerator(GOST3410Params params) {
		return new STDKeyGenerator(params);
	}

	protected KeyGen getKeyGenerator(GOST3410ECParams params) {
		return new AgavaECKeyGenerator(params);
	}

	public Sign getSignEngine() {
		return new STDSignEngine();
	}
	
	public Sign getECSignEngine() {
		return new AgavaECSignEngine();
	}
	
	public RndGen getRndGenerator() {
		return new AgavaRndGenerator();
	}	
}
