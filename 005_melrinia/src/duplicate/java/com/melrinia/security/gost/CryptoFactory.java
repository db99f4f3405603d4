/*
 * Chooses and holds one shared factory that creates cipher, MAC, wrapping, signing, digest and
 * key-pair objects for a parameter spec. getInstance lazily calls init, which picks the
 * implementing class by whether GostNative reports a loaded library, instantiates it reflectively
 * and stores it in the static instance field. Subclasses supply the abstract create methods, and
 * the final dispatch methods route a GostParameterSpec to its domain-parameter or curve-parameter
 * variant. Cache sizing goes straight to the GostCache singleton.
 */
package com.melrinia.security.gost;

/**
 * Cryptographic factory for GOST algorithm suites.
 */
public abstract class CryptoFactory {

	/**
	 * Set only by init, and null until the first getInstance or init call.
	 */
	private static CryptoFactory instance = null;

	static {
		// loads the standard parameter sets
		GostParameters defaultParams = GostParameters.paramSetB;
	}

	public static CryptoFactory getInstance() {
		if (instance == null) {
			init("std");
		}
		return instance;
	}

	/**
	 * The type argument does not affect which class is loaded; it only appears in the exception
	 * message. Any failure to load or instantiate the class, or in newRandom, is rethrown as
	 * RuntimeException.
	 */
	public static void init(String type) {
		try {
			Class factoryClass = null;
			if (GostNative.isLoaded()) {
				factoryClass = Class.forName("com.melrinia.security.gost.x");
			} else {
				factoryClass = Class.forName("com.melrinia.security.gost.n");
			}
			final String mode = type;
			if (!("std".equalsIgnoreCase(mode) || "gepard".equalsIgnoreCase(mode))) {
				// unknown type names are reported as the standard type
				type = "std";
			}
			// Class.newInstance needs an accessible no-argument constructor, which n provides.
			instance = (CryptoFactory) factoryClass.newInstance();
			// the returned random source is not kept
			instance.newRandom();
		} catch (final Exception e) {
			throw new RuntimeException("Initialize crypto factory error. Type name: " + type, e);
		}
	}

	public static void setCacheSize(final int megabytes) {
		final GostCache cacheImpl = GostCache.getInstance();
		cacheImpl.setCacheMegabytes(megabytes);
	}

	public static void resetCache() {
		final GostCache cacheImpl = GostCache.getInstance();
		cacheImpl.setCacheMegabytes(0);
	}

	public abstract CipherTransform createCipher(BlockCipher spec);

	public final CipherTransform getDefaultCipher() {
		return createCipher(BlockCipher.getDefault());
	}

	public static CipherTransform createStdCipher() {
		return new GostCntCipher(BlockCipher.getDefault());
	}

	public abstract CipherTransform createMac(BlockCipher spec);

	public abstract CipherTransform createWrapper(BlockCipher spec);

	public final GostDigest getDefaultSigner() {
		return createSigner(BlockCipher.getDefault());
	}

	public abstract GostDigest createSigner(BlockCipher spec);

	public final GostDigest2 getDefaultDigest() {
		return createDigest(BlockCipher.getDefault());
	}

	public static GostDigest2 newDigest() {
		return new GostDigestDefault();
	}

	protected abstract GostPrng createKeyTransport(GostDomainParams spec);

	protected abstract GostPrng createKeyTransportFor(GostParameters spec);

	/**
	 * GostDomainParams is tested first. A spec of neither type throws RuntimeException, and a null
	 * spec fails with NullPointerException from getClass.
	 */
	public final GostPrng dispatchKeyTransport(final GostParameterSpec spec) {
		if (spec instanceof GostDomainParams) {
			return createKeyTransport((GostDomainParams) spec);
		}
		if (spec instanceof GostParameters) {
			return createKeyTransportFor((GostParameters) spec);
		}
		throw new RuntimeException("Unknown signature parameters specification: "
				+ spec.getClass().getName());
	}

	protected abstract AeadCipher createSignerFor(GostDomainParams spec);

	protected abstract AeadCipher createSignerForParams(GostParameters spec);

	public final AeadCipher dispatchSigner(final GostParameterSpec spec) {
		if (spec instanceof GostDomainParams) {
			return createSignerFor((GostDomainParams) spec);
		}
		if (spec instanceof GostParameters) {
			return createSignerForParams((GostParameters) spec);
		}
		throw new RuntimeException("Unknown signature parameters specification: "
				+ spec.getClass().getName());
	}

	public abstract GostDigest2 createDigest(GostParameterSpec spec);

	public abstract GostKeyed newRandom();
}
