/*
 * Signature engine over native handles. The context and table handles come from field
 * initializers, and the context is seeded with 40 bytes from a new SeededRandomGenerator. A
 * parameter context is then built from the GostParams, and a sign handle is obtained through
 * ParamCache.cryptWords; finalize releases the handles.
 */
package com.melrinia.security.gost;

final class SignEngineImpl extends SignEngine {
    private final long contextHandle = GostNative.b();
    private final long tableHandle = GostNative.i();
    private final long paramsHandle;
    private long signHandle;
    private long nextSignHandle;

    public SignEngineImpl(GostParams signParams) {
        GostNative.checkHandle(this.contextHandle);
        GostNative.checkHandle(this.tableHandle);

        SeededRandomGenerator rnd = new SeededRandomGenerator();
        byte[] seed = new byte[40];
        rnd.nextBytes(seed);
        GostNative.checkErrorCode(GostNative.a(this.contextHandle, seed));

        this.paramsHandle = ParamCache.createParamContext(signParams);
        this.signHandle = 0L;
        this.nextSignHandle = 0L;

        // cryptWords fills element 0 of this one-element array, which is read back as the sign
        // handle right after.
        long[] handleTriple = new long[1];

        ParamCache.getInstance().cryptWords(handleTriple, this.paramsHandle);


        this.signHandle = handleTriple[0];

        GostNative.checkHandle(this.signHandle);
    }

    @Override
    protected final void finalize() {
        // signHandle and nextSignHandle use 0 to mean not allocated.
        GostNative.b(this.contextHandle);
        GostNative.c(this.paramsHandle);

        GostNative.i(this.tableHandle);

        if (this.signHandle != 0L) {
            GostNative.m(this.signHandle);
        }
        if (this.nextSignHandle != 0L) {
            GostNative.m(this.nextSignHandle);
        }
    }
}
