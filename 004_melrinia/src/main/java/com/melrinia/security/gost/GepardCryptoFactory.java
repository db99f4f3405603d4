/*
 * Hands out the native-backed engines for this package: the three cipher modes, MAC, hashing, key
 * generation, signing and random generation. Each get or create method builds a new object on
 * every call from the spec it receives, so no engine is shared between callers. getName and
 * getSignParamSpec return fixed values. The curve-parameter overloads return GostSigner and
 * GostVerifier, while the GostParams overloads return other implementations.
 */
package com.melrinia.security.gost;

/**
 * Native Gepard implementation of the CryptoFactory.
 *
 */
class GepardCryptoFactory extends CryptoFactory {

	public GepardCryptoFactory() {
	}

	/* (non-Javadoc)
	 * @see CryptoFactory#getName()
	 */
	@Override
	public String getName() {
		return "Gepard 1.0 (native)";
	}

	/* (non-Javadoc)
	 * @see CryptoFactory#getSignParamSpec()
	 */
	@Override
	public ParamSpec getSignParamSpec() {
		return CurveParamSpec.PARAMS_7;
	}
	
	@Override
	public CipherBase getCipherECB(CipherSpec cipherSpec) {
		return new EcbCipher2(cipherSpec);
	}

	@Override
	public CipherBase getCipherOFB(CipherSpec cipherSpec) {
		return new OfbCipher(cipherSpec);
	}

	@Override
	public CipherBase getCipherCFB(CipherSpec cipherSpec) {
		return new CfbCipher2(cipherSpec);
	}
	
	@Override
	public MacEngine getMacEngine(CipherSpec cipherSpec) {
		return new MacEngineImpl(cipherSpec);
	}

	@Override
	protected final KeyGenerator createKeyGenerator(GostParams params) {
		return new SecretKeyGeneratorImpl(params);
	}

	@Override
	protected final KeyGenerator createKeyGenerator(CurveParamSpec field) {
		return new GostSigner(field);
	}

	@Override
	protected final SignEngine createSignEngine(GostParams params) {
		return new SignEngineImpl(params);
	}

	@Override
	protected final SignEngine createSignEngine(CurveParamSpec field) {
		return new GostVerifier(field);
	}
	
	@Override
	public RandomSource getRndGenerator() {
		return new SeededRandomGenerator();
	}

	@Override
	public DigestEngine getDigestEngine(ParamSpec spec) {
		// Only a CipherSpec yields a digest engine. Any other ParamSpec, and null (for which
		// instanceof is false), returns null, so callers must check the result.
		if (spec instanceof CipherSpec)
			return new GostHashEngine((CipherSpec) spec);
		
		return null;
	}

}
