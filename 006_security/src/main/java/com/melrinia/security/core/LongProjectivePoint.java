/*
 * Holds a point's X, Y and Z coordinates as long word arrays, plus a lock-guarded cache of
 * precomputed points. Constructors fill fresh arrays, either by copying the given arrays through
 * LongArrayBits or by converting bytes. Those without a Z argument set Z's last word to one.
 * Equality compares only X and Y by magnitude, and the hash is taken from X, so two points
 * differing in Z are treated as equal.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

final class LongProjectivePoint {

    private long[] x;

    private long[] y;

    private long[] z;

    private LongProjectivePoint[] precomputed = null;

    public LongProjectivePoint(long[] X, long[] Y, long[] Z) {
        // Every new array takes X's length, so the Y and Z copies are sized by X too.
        int n = X.length;
        x = new long[n];
        y = new long[n];
        z = new long[n];
        LongArrayBits.copyRightAligned(X, x);
        LongArrayBits.copyRightAligned(Y, y);
        LongArrayBits.copyRightAligned(Z, z);
    }

    /**
     * set Z coordinate to 1.
     */
    public LongProjectivePoint(long[] X, long[] Y) {
        int n = X.length;
        x = new long[n];
        y = new long[n];
        z = new long[n];
        LongArrayBits.copyRightAligned(X, x);
        LongArrayBits.copyRightAligned(Y, y);
        z[n - 1] = 1;
    }

    /**
     * Converts each coordinate to wordCount long words; Z becomes one in its last word.
     */
    public LongProjectivePoint(byte[] X, byte[] Y, int wordCount) {
        x = LongArrayBits.fromBytes(X, wordCount);
        y = LongArrayBits.fromBytes(Y, wordCount);
        z = new long[wordCount];
        z[wordCount - 1] = 1;
    }

    /**
     * Returns the internal array, so writes through it alter this point.
     */
    public final long[] getX() {
        return x;
    }

    public final long[] getY() {
        return y;
    }

    public final long[] getZ() {
        return z;
    }

    /**
     * Both cache accessors lock this object, so a cache stored by one thread is seen by another
     * reading through getPrecomputed.
     */
    public final synchronized LongProjectivePoint[] getPrecomputed() {
        return precomputed;
    }

    public final synchronized void setPrecomputed(LongProjectivePoint[] precomputed) {
        this.precomputed = precomputed;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LongProjectivePoint)) return false;
        LongProjectivePoint o1 = (LongProjectivePoint) o;
        if (!LongArrayBits.equalMagnitudes(x, o1.x)) return false;
        if (!LongArrayBits.equalMagnitudes(y, o1.y)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Derived from x only, which keeps equal points, whose x must match, hashing alike.
        return LongArrayBits.hashValue(x);
    }
}
