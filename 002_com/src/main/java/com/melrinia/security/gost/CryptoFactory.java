/*
 * Chooses and holds the process-wide cryptographic factory. Type names map to implementation class
 * names, an allow list filters which ones may be selected, and useInstance loads, instantiates and
 * self-checks the class before storing it in the static cf. usePreferredInstance walks a
 * per-locale priority list and falls back to the standard type. Subclasses supply engines through
 * the abstract getters, while the no-argument getters here pass GOST28147CipherParams.DEFAULT_1.
 */
package com.melrinia.security.gost;

import com.melrinia.security.AlgParamSpec;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.cipher.SBox;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class CryptoFactory {

	// Имена поддерживаемых криптобиблиотек
	public static final String STANDARD = "std";
	public static final String BASIS2K = "b2k";
	public static final String CRYPTO_C = "crc";
	public static final String AGAVA_C = "agava";
	public static final String CRYPTO_COM = "ccom";
	public static final String BITIS = "bitis";

	// Приоритеты криптобиблиотек для каждой страны
	private static final String[] RU_CRYPTO = new String[]{AGAVA_C, CRYPTO_C, CRYPTO_COM, STANDARD};
	private static final String[] UA_CRYPTO = new String[]{BITIS};
	
	// Все поддерживаемые криптобиблиотеки
	private static final Hashtable ALL_CRYPTO = new Hashtable();
	static {
		ALL_CRYPTO.put(STANDARD, "com.melrinia.security.gost.STDCryptoFactory");
		ALL_CRYPTO.put(CRYPTO_C, "com.melrinia.security.gost.CryptoCCryptoFactory");
		ALL_CRYPTO.put(AGAVA_C, "com.melrinia.security.gost.AgavaCryptoFactory");
		ALL_CRYPTO.put(CRYPTO_COM, "com.melrinia.security.gost.CComCryptoFactory");
		ALL_CRYPTO.put(BITIS, "com.melrinia.security.gost.BITISCryptoFactory");
	}

	// Список разрешенных (не запрещенных) криптобиблиотек
	private static final Vector ALLOWED_CRYPTO = new Vector();
	static {
		// This block runs after the one that fills ALL_CRYPTO because static initializers execute
		// in text order; if it came first it would copy an empty table and every type would be
		// forbidden.
		allowAllCrypto();
	}

	/**
	 * Replaced on each successful useInstance and left unchanged when useInstance throws.
	 */
	private static CryptoFactory cf;

	protected CryptoFactory() {}

	/**
	 * Selects the standard type lazily on the first call; if that throws, the exception reaches
	 * the caller and cf stays null.
	 */
	public static CryptoFactory getInstance() {
		if (cf == null) useInstance(STANDARD);
		return cf;
	}

	/**
	 * For "ru", the entries of RU_CRYPTO are tried in order, and any Throwable (forbidden or
	 * defective) moves on to the next; "ua" tries BITIS the same way. Any other locale, including
	 * null, and any list with no success end in useInstance(STANDARD), whose exceptions are not
	 * caught. Returns the lower-cased type of the chosen factory.
	 */
	public static String usePreferredInstance(final String locale) {
		if ("ru".equalsIgnoreCase(locale)) {
			for (int i = 0; i < RU_CRYPTO.length; i++) {
				try {
					useInstance(RU_CRYPTO[i]);
					return cf.type;
				} catch (Throwable e) {}
			}
		} else if ("ua".equalsIgnoreCase(locale)) {
			for (int i = 0; i < UA_CRYPTO.length; i++) {
				try {
					useInstance(BITIS);
					return cf.type;
				} catch (Throwable e) {}
			}
		}
		useInstance(STANDARD);
		return cf.type;
	}

	/**
	 * The allow list is checked before any class loading, so a disallowed type's class is never
	 * touched.
	 */
	public static void useInstance(String type)
		throws ForbiddenCryptoFactoryException, DefectiveCryptoFactoryException {
		if (!isAllowedCrypto(type)) throw new ForbiddenCryptoFactoryException(type);
		cf = canBeUsed0(type);
	}

	private String type;

	public String getType() {
		return type;
	}

	/**
	 * Names are compared in lower case, so "CRC" and "crc" match; a null type throws
	 * NullPointerException from toLowerCase.
	 */
	public static boolean isSupportedCrypto(String type) {
		return ALL_CRYPTO.get(type.toLowerCase()) != null;
	}

	/**
	 * Unknown types and types already allowed are ignored, so the list holds no duplicates.
	 */
	public static void allowCrypto(String type) {
		String t = type.toLowerCase();
		if (!isSupportedCrypto(t)) return;
		if (ALLOWED_CRYPTO.contains(t)) return;
		ALLOWED_CRYPTO.addElement(t);
	}

	public static void allowAllCrypto() {
		ALLOWED_CRYPTO.removeAllElements();
		Enumeration allowed = ALL_CRYPTO.keys();
		while (allowed.hasMoreElements())
			ALLOWED_CRYPTO.addElement(allowed.nextElement());
	}

	/**
	 * Affects only later useInstance calls; a factory already held in cf stays in use.
	 */
	public static void disallowCrypto(String type) {
		ALLOWED_CRYPTO.removeElement(type.toLowerCase());
	}

	public static void disallowAllCrypto() {
		ALLOWED_CRYPTO.removeAllElements();
	}

	public static boolean isAllowedCrypto(String type) {
		return ALLOWED_CRYPTO.contains(type.toLowerCase());
	}

	protected abstract void canBeUsed() throws DefectiveCryptoFactoryException;

	/**
	 * Loads and checks the type without consulting the allow list and without changing cf.
	 */
	public static void canBeUsed(String type) throws DefectiveCryptoFactoryException {
		canBeUsed0(type);
	}

	/**
	 * Any exception while loading or instantiating is wrapped in DefectiveCryptoFactoryException
	 * with the lower-cased type. The factory's own canBeUsed runs outside the try, so its
	 * exception propagates as thrown.
	 */
	private static CryptoFactory canBeUsed0(String type)
		throws DefectiveCryptoFactoryException {
		type = type.toLowerCase();
		CryptoFactory factory;
		try {
			Class factoryClass = Class.forName((String) ALL_CRYPTO.get(type));
			if (factoryClass == null)
				factoryClass = stdCryptoFactoryClass == null ?
					(stdCryptoFactoryClass = loadClass("com.melrinia.security.gost.STDCryptoFactory"))
					: stdCryptoFactoryClass;
			factory = (CryptoFactory) factoryClass.newInstance();
			factory.type = type;
		} catch (Exception e) {
			throw new DefectiveCryptoFactoryException(type, e);
		}
		factory.canBeUsed();
		return factory;
	}

	public abstract String getName();

	public Cipher getCipherECB() {
		return getCipherECB(GOST28147CipherParams.DEFAULT_1);
	}

	public abstract Cipher getCipherECB(GOST28147CipherParams pars);
	
	public Cipher getCipherOFB() {
		return getCipherOFB(GOST28147CipherParams.DEFAULT_1);
	}
	/**
	 * Built directly rather than through the abstract getters, so every subclass that does not
	 * override this returns a CipherOFB18 with default parameters; getDigest18 does the same with
	 * Digest18.
	 */
	public Cipher getCipherOFB18() {
		return new CipherOFB18(GOST28147CipherParams.DEFAULT_1);
	}
	public abstract Cipher getCipherOFB(GOST28147CipherParams pars);
	
	public Cipher getCipherCFB() {
		return getCipherCFB(GOST28147CipherParams.DEFAULT_1);
	}
	public abstract Cipher getCipherCFB(GOST28147CipherParams pars);

	public Mac getMacEngine() {
		return getMacEngine(GOST28147CipherParams.DEFAULT_1);
	}
	public abstract Mac getMacEngine(GOST28147CipherParams pars);
	
	public Digest getDigestEngine() {
		return getDigestEngine(GOST28147CipherParams.DEFAULT_1);
	}
	public abstract Digest getDigestEngine(GOST28147CipherParams pars);
	public Digest getDigest18() {
		return new Digest18();
	}

	public abstract KeyGen getKeyGenerator();

	protected abstract KeyGen getKeyGenerator(GOST3410Params params);

	protected abstract KeyGen getKeyGenerator(GOST3410ECParams params);

	/**
	 * Dispatches on the wrapper class to the matching protected overload and passes the unwrapped
	 * params. Any other spec, or null, throws IllegalArgumentException with the spec's text as the
	 * message.
	 */
	public KeyGen getKeyGenerator(AlgParamSpec params) {
		if (params instanceof GOST3410ParamsWrapper) {
			return getKeyGenerator(((GOST3410ParamsWrapper) params).getParams());
		}
        if (params instanceof GOST3410ECParamsWrapper) {
			return getKeyGenerator(((GOST3410ECParamsWrapper) params).getParams());
		}
		throw new IllegalArgumentException(params + "");
    }

	public abstract Sign getSignEngine();

	public abstract Sign getECSignEngine();

    /**
     * Only the wrapper's class matters here; the params themselves are not passed to the engine.
     */
    public Sign getSignEngine(AlgParamSpec params) {
		if (params instanceof GOST3410ParamsWrapper) {
			return getSignEngine();
		}
		if (params instanceof GOST3410ECParamsWrapper) {
			return getECSignEngine();
		}
		throw new IllegalArgumentException(params + "");
    }

	public abstract RndGen getRndGenerator();

	/**
	 * Checks one type from the command line. With no argument it prints usage and exits with
	 * status 0; otherwise it prints "<type> - OK", or the stack trace and "<type> - ERROR". The
	 * allow list is not consulted.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Usage: CryptoFactory <crypto_type>");
			System.exit(0);
		}
		String res = "OK";
		try {
			canBeUsed(args[0]);
		} catch (Throwable e) {
			e.printStackTrace();
			res = "ERROR";
		}
		System.out.println(args[0] + " - " + res);
	}

	static Class stdCryptoFactoryClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an Error, which the catch of
	 * Exception in canBeUsed0 does not wrap.
	 */
	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// GOST engines of the key files, tokens and their tests (pure Java, default S-boxes)

	/**
	 * Selects the standard factory; every type name is served by it.
	 */
	public static void init(String type) {
		// The type argument appears only in the error message; any failure while selecting or in
		// newRandom becomes a RuntimeException with the cause attached.
		try {
			useInstance(STANDARD);
			// the returned random source is not kept
			getInstance().newRandom();
		} catch (final Exception e) {
			throw new RuntimeException("Initialize crypto factory error. Type name: " + type, e);
		}
	}

	/** GOST 28147 gamma (counter mode) cipher. */
	public CipherTransform createCipher() {
		// This and the following create, new and default methods are not abstract. They build each
		// object with SBox.sboxSetA, and a subclass gets them as they are unless it overrides
		// them.
		return new GostCntCipher(SBox.sboxSetA);
	}

	/** GOST 28147 gamma (counter mode) cipher over the block cipher of security.cipher. */
	public CipherTransform createLegacyCipher() {
		return new GostDecryptor(SBox.sboxSetA);
	}

	/** GOST 34.311 hash of a password. */
	public GostDigest2 createKeyHash() {
		return new GostDigestImpl(SBox.sboxSetA);
	}

	public GostDigest2 createLegacyKeyHash() {
		return new GostDigestImpl(SBox.sboxSetA);
	}

	/** GOST 28147 MAC keyed by its first update. */
	public GostDigest createMacDigest() {
		return new GostDigestAdapter(SBox.sboxSetA);
	}

	public GostKeyed createKeyed() {
		return new GostSeeder();
	}

	public GostKeyed newRandom() {
		return new GostSeeder();
	}

	/** GOST 34.311 hash. */
	public GostDigest2 getDefaultDigest() {
		return new GostDigestImpl(SBox.sboxSetA);
	}

	/** GOST 34.310 key pair generator. */
	public GostPrng createSignerFor(GostDomainParams spec) {
		return new GostKeyWrapperAp(spec);
	}

	/** GOST 34.310 signer and verifier. */
	public AeadCipher createCipherFor(GostDomainParams spec) {
		return new GostAeadWrapper(spec);
	}

}
