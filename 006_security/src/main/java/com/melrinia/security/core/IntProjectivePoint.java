/*
 * Keeps a point's X, Y and Z coordinates as int word arrays, plus a cache of precomputed points
 * that is read and written under the object's lock. Each constructor copies or converts its input
 * into new arrays. The constructors without Z set Z to one in its last word. Equality and hashing
 * ignore Z, so points differing only in Z compare equal.
 */
package com.melrinia.security.core;

final class IntProjectivePoint {

    private final int[] x;

    private final int[] y;

    private final int[] z;

    private IntProjectivePoint[] precomputed = null;

    public IntProjectivePoint(int[] X, int[] Y, int[] Z) {
        // All three new arrays are sized from X alone.
        int n = X.length;
        x = new int[n];
        y = new int[n];
        z = new int[n];
        Utils.copy(X, x);
        Utils.copy(Y, y);
        Utils.copy(Z, z);
    }

    /**
     * set Z coordinate to 1.
     */
    public IntProjectivePoint(int[] X, int[] Y) {
        int n = X.length;
        x = new int[n];
        y = new int[n];
        z = new int[n];
        Utils.copy(X, x);
        Utils.copy(Y, y);
        z[n - 1] = 1;
    }

    /**
     * Returns the internal array, so writes through it change this point.
     */
    public final int[] getX() {
        return x;
    }

    public final int[] getY() {
        return y;
    }

    public final int[] getZ() {
        return z;
    }

    public IntProjectivePoint(byte[] Bx, byte[] By, int wordCount) {
        x = Utils.fromByteArray(Bx, wordCount);
        y = Utils.fromByteArray(By, wordCount);
        z = new int[wordCount];
        z[wordCount - 1] = 1;
    }

    /**
     * Synchronizing both accessors means a cache set by one thread is visible to another thread
     * that reads it under the same lock.
     */
    public final synchronized IntProjectivePoint[] getPrecomputed() {
        return precomputed;
    }

    public final synchronized void setPrecomputed(IntProjectivePoint[] precomputed) {
        this.precomputed = precomputed;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof IntProjectivePoint)) return false;
        IntProjectivePoint o1 = (IntProjectivePoint) o;
        if (!BigInt.equals(x, o1.x)) return false;
        if (!BigInt.equals(y, o1.y)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return BigInt.hashCode(x);
    }
}
