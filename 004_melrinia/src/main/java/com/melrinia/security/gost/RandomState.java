/*
 * Owns one native handle that is seeded at construction. update appends data to it under the
 * instance lock, and finalize releases the handle.
 */
package com.melrinia.security.gost;

final class RandomState {
    private long handle;

    public RandomState(SeededRandomGenerator requester, byte[] seed) {
        this.handle = GostNative.b();
        GostNative.checkHandle(this.handle);
        GostNative.checkErrorCode(GostNative.a(this.handle, seed));
    }

    public final synchronized void update(byte[] append) {
        GostNative.checkErrorCode(GostNative.b(handle, append));
    }

    @Override
    protected final void finalize() {
        GostNative.b(this.handle);
    }
}
