/*
 * Holds a point as three word arrays x, y, z, each newly allocated at construction; the
 * two-coordinate and byte constructors set z to 1. An array of other points can be attached and
 * read back under the point's own lock. Equality compares x and y by value, ignoring z and leading
 * zero words, and the hash uses x alone.
 */
package com.melrinia.security.core;

final class ECPoint {
    public int[] x;
    public int[] y;
    public int[] z;

    private ECPoint[] precomp = null;

    public ECPoint(final int[] X, final int[] Y, final int[] Z) {
        int l = X.length;
        x = new int[l];
        y = new int[l];
        z = new int[l];

        Utils.copy(X, x);
        Utils.copy(Y, y);
        Utils.copy(Z, z);
    }

    public ECPoint(final int[] X, final int[] Y) {
        int l = X.length;
        x = new int[l];
        y = new int[l];
        z = new int[l];

        Utils.copy(X, x);
        Utils.copy(Y, y);
        z[l - 1] = 1;
    }

    public ECPoint(final byte[] X, final byte[] Y, int size) {
        x = Utils.fromByteArray(X, size);
        y = Utils.fromByteArray(Y, size);
        z = new int[size];
        z[size - 1] = 1;
    }

    public synchronized ECPoint[] getPrecomp() {
        return precomp;
    }

    public synchronized void setPrecomp(ECPoint[] precomp) {
        this.precomp = precomp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof ECPoint))
            return false;

        final ECPoint Q = (ECPoint) obj;
        if (!BigInt.equals(x, Q.x))
            return false;
        if (!BigInt.equals(y, Q.y))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return BigInt.hashCode(x);
    }
}
