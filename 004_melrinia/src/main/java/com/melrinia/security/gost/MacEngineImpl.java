/*
 * MAC engine backed by two native handles. Both are allocated and checked at construction, and the
 * context is given the key prepared by ParamCache; the update and doFinal calls then work on these
 * handles until finalize releases both.
 */
package com.melrinia.security.gost;

final class MacEngineImpl extends MacEngine {
    private long contextHandle;
    private long tableHandle;

    public MacEngineImpl(CipherParams cipherParams) {
        byte[] keyBytes = ParamCache.prepareKey(cipherParams.keyBytes());

        this.contextHandle = GostNative.c();
        this.tableHandle = GostNative.g();

        GostNative.checkHandle(this.contextHandle);
        GostNative.checkHandle(this.tableHandle);

        GostNative.checkErrorCode(GostNative.c(this.contextHandle, keyBytes));
    }

    @Override
    public final void update(byte[] input) {
        GostNative.checkErrorCode(GostNative.a(this.tableHandle, this.contextHandle, input));
    }

    @Override
    public final void update(byte[] input, int inputOffset, int inputLen) {
        // Unlike the whole-array overload, this one passes only the table handle, together with
        // the range.
        GostNative.checkErrorCode(GostNative.a(this.tableHandle, input, inputOffset, inputLen));
    }

    @Override
    public final byte[] doFinal() {
        // The MAC result is always 4 bytes long.
        byte[] output = new byte[4];
        GostNative.checkErrorCode(GostNative.d(this.tableHandle, output));
        return output;
    }

    @Override
    protected final void finalize() {
        GostNative.c(this.contextHandle);
        GostNative.g(this.tableHandle);
    }
}
