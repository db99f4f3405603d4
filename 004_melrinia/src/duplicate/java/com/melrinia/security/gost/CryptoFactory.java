/*
 * Holds one process-wide factory, created lazily by the first getInstance call, that hands out
 * cipher, MAC, digest, key-generator and signature engines. useInstance picks the concrete
 * subclass by reflection, depending on whether GostNative reports a loaded library, and stores a
 * normalized type name on it. The no-argument getters forward to their parameterized forms with
 * default parameters. The ParamSpec-taking getters dispatch to the protected create methods by the
 * runtime class of the spec.
 */
package com.melrinia.security.gost;

/**
 * Фабрика крипто-функций и различных сервисов.
 * Реализация фабрики выбирается в {@link #useInstance(String)}.
 */
public abstract class CryptoFactory {
    /**
     * Shared by all callers, and replaced on every useInstance call, not only the first.
     */
    private static CryptoFactory instance;
    private String type;
    private static final ParamSpec DEFAULT_SIGN_PARAMS = CurveParamSpec.PARAMS_7;

    public static CryptoFactory getInstance() {
        if (instance == null) {
            useInstance("std");
        }
        return instance;
    }

    public static String usePreferredInstance() {
        useInstance("std");
        return instance.type;
    }

    public static void useInstance(String type) {
        try {
            Class cryptoFactoryImpl;
            if (GostNative.isLoaded()) {
                cryptoFactoryImpl = Class.forName("com.melrinia.security.gost.w");
            } else {
                cryptoFactoryImpl = Class.forName("com.melrinia.security.gost.m");
            }
            // Any name other than std or gepard, compared ignoring case, becomes std. A null type
            // also fails both tests and becomes std, while a matching name keeps its own casing,
            // so getType may return GEPARD.
            if (!"std".equalsIgnoreCase(type) && !"gepard".equalsIgnoreCase(type)) {
                type = "std";
            }
            instance = (CryptoFactory)cryptoFactoryImpl.newInstance();
            instance.type = type;
            // Called once here so that any exception from setting up the random generator is
            // wrapped in the RuntimeException below instead of surfacing on first use.
            instance.getRndGenerator();
        } catch (Exception e) {
            throw new RuntimeException("Initialize crypto factory error. Type name: " + type, e);
        }
    }

    /**
     * Acceleration state lives only in the ParamCache singleton's buffer size, so it applies
     * whichever factory is current; disableAcceleration sets it to zero.
     */
    public static void enableAcceleration(int bufferSize) {
        ParamCache.getInstance().setBufferSize(bufferSize);
    }

    public static void disableAcceleration() {
        ParamCache.getInstance().setBufferSize(0);
    }

    public String getType() {
        return this.type;
    }

    public abstract String getName();

    public BlockCipher getCipherECB() {
        return getCipherECB(CipherParams.defaultParams());
    }

    public abstract BlockCipher getCipherECB(CipherParams params);

    public BlockCipher getCipherOFB() {
        return getCipherOFB(CipherParams.defaultParams());
    }

    public BlockCipher getCipherOFB18() {
        return new Ofb18Cipher(CipherParams.defaultParams());
    }

    public abstract BlockCipher getCipherOFB(CipherParams params);

    public BlockCipher getCipherCFB() {
        return getCipherCFB(CipherParams.defaultParams());
    }

    public abstract BlockCipher getCipherCFB(CipherParams params);

    public MacEngine getMacEngine() {
        return getMacEngine(CipherParams.defaultParams());
    }

    public abstract MacEngine getMacEngine(CipherParams params);

    public DigestEngine getDigestEngine() {
        return getDigestEngine(CipherParams.defaultParams());
    }

    /**
     * The no-argument getDigestEngine passes CipherParams.defaultParams() here, so CipherParams is
     * itself a ParamSpec.
     */
    public abstract DigestEngine getDigestEngine(ParamSpec params);

    public DigestEngine getDigest18() {
        return new Digest18Engine();
    }

    public KeyGenerator getKeyGenerator() {
        // The default key generator uses the curve set DEFAULT_SIGN_PARAMS, while getSignEngine()
        // defaults to GostParams set C, so the two no-argument defaults differ.
        return getKeyGenerator(DEFAULT_SIGN_PARAMS);
    }

    protected abstract KeyGenerator createKeyGenerator(GostParams params);
    protected abstract KeyGenerator createKeyGenerator(CurveParamSpec params);

    public KeyGenerator getKeyGenerator(ParamSpec signParams) {
        if (signParams instanceof GostParams) {
            return createKeyGenerator((GostParams)signParams);
        }
        if (signParams instanceof CurveParamSpec) {
            return createKeyGenerator((CurveParamSpec)signParams);
        }
        // A null spec fails both instanceof tests and then throws NullPointerException from
        // getClass() rather than this RuntimeException.
        throw new RuntimeException("Unknown signature parameters specification: "
                + signParams.getClass().getName());
    }

    public SignEngine getSignEngine() {
        return createSignEngine(GostParams.defaultParams());
    }

    protected abstract SignEngine createSignEngine(GostParams params);
    protected abstract SignEngine createSignEngine(CurveParamSpec params);

    public SignEngine getSignEngine(ParamSpec signParams) {
        if (signParams instanceof GostParams) {
            return createSignEngine((GostParams)signParams);
        }
        if (signParams instanceof CurveParamSpec) {
            return createSignEngine((CurveParamSpec)signParams);
        }
        throw new RuntimeException("Unknown signature parameters specification: "
                + signParams.getClass().getName());
    }

    public abstract RandomGenerator getRndGenerator();

    public abstract ParamSpec getSignParamSpec();
}
