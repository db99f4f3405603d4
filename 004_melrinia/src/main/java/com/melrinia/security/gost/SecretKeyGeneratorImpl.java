/*
 * Key generator holding two things, both released by finalize: a native context seeded with 40
 * bytes from a new SeededRandomGenerator, and a parameter context that ParamCache creates from the
 * given GostParams.
 */
package com.melrinia.security.gost;

final class SecretKeyGeneratorImpl extends KeyGenerator {
    /**
     * Field initializers run before the constructor body, so this handle already exists when it is
     * checked.
     */
    private final long contextHandle = GostNative.b();
    private final long paramsHandle;

    public SecretKeyGeneratorImpl(GostParams signParams) {
        GostNative.checkHandle(this.contextHandle);

        SeededRandomGenerator rnd = new SeededRandomGenerator();
        byte[] seed = new byte[40];
        rnd.nextBytes(seed);
        GostNative.checkErrorCode(GostNative.a(this.contextHandle, seed));

        this.paramsHandle = ParamCache.createParamContext(signParams);
    }

    @Override
    protected final void finalize() {
        GostNative.b(this.contextHandle);
        GostNative.c(this.paramsHandle);
    }
}
