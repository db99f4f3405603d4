/*
 * Native random generator that also feeds a process-wide RandomState. The first instance creates
 * that shared state under the class lock from 40 bytes obtained natively, or from SecureRandom
 * when the native call returns one specific error code, and then wipes them. Every instance then
 * appends its seed array to the shared state and seeds its own handle with the same array.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.RandomSource;

import java.security.SecureRandom;

class SeededRandomGenerator implements RandomSource {
    private static RandomState sharedState;
    private long handle;

    public SeededRandomGenerator() {
        byte[] seed = new byte[40];
        synchronized (SeededRandomGenerator.class) {
            if (sharedState == null) {
                byte[] hardSeed = new byte[40];
                int fillRes;
                // on this native error code fall back to SecureRandom
                if ((fillRes = GostNative.a(hardSeed)) == -2147479542) {
                    new SecureRandom().nextBytes(hardSeed);
                }
                else {
                    GostNative.checkErrorCode(fillRes);
                }
                sharedState = new RandomState(this, hardSeed);
                // Zeroed once it has been used, so the seed bytes do not stay in the heap array.
                wipe(hardSeed);
            }
        }
        // Runs outside the class lock, but RandomState.update is synchronized, so concurrent
        // constructors still update the shared state one at a time.
        sharedState.update(seed);
        this.handle = GostNative.b();
        GostNative.checkHandle(this.handle);
        GostNative.checkErrorCode(GostNative.a(this.handle, seed));
    }

    @Override
    public final synchronized void nextBytes(byte[] bytes) {
        GostNative.checkErrorCode(GostNative.b(this.handle, bytes));
    }

    private static void wipe(byte[] array) {
        for (int i = array.length - 1; i >= 0; i--) {
            array[i] = 0;
        }
    }

    @Override
    protected void finalize() {
        GostNative.b(this.handle);
    }
}
