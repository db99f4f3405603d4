/*
 * Maps CryptoFactory methods to fixed implementation classes; most of them create a new instance
 * on every call and pass the S-box or parameter object straight to its constructor.
 */
package com.melrinia.security.gost;


import com.melrinia.security.cipher.SBox;
/**
 * Провайдер нативной реализации алгоритмов GOST.
 */
class GostProviderFactory extends CryptoFactory {

	public GostProviderFactory() {}
	
	@Override
	public final CipherTransform createCipher(SBox sbox) {
		// createCipher returns GostDecryptor2, while createWrapper returns GostEncryptor2.
		return new GostDecryptor2(sbox);
	}

	@Override
	public final CipherTransform createMac(SBox sbox) {
		return new GostMacEngine(sbox);
	}

	@Override
	public final CipherTransform createWrapper(SBox sbox) {
		return new GostEncryptor2(sbox);
	}

	@Override
	public final GostDigest createSigner(SBox sbox) {
		return new GostHash(sbox);
	}
	
	@Override
	public final GostDigest2 createDigest(GostParameterSpec spec) {
		return null;
	}

	@Override
	protected final GostPrng createKeyTransport(GostDomainParams params) {
		// The two key-transport creators differ only by parameter type: GostDomainParams gives
		// GostPrngImpl and GostParameters gives GostSigner2.
		return new GostPrngImpl( params );
	}

	@Override
	protected final GostPrng createKeyTransportFor(GostParameters params) {
		return new GostSigner2( params );
	}

	@Override
	public final GostKeyed newRandom() {
		return new GostKeyedImpl();
	}

	@Override
	protected final AeadCipher createSignerFor(GostDomainParams params) {
		// GostDomainParams gives GostAeadCipher, while GostParameters gives GostVerifier.
		return new GostAeadCipher( params );
	}

	@Override
	protected final AeadCipher createSignerForParams(GostParameters params) {
		return new GostVerifier( params );
	}

}
