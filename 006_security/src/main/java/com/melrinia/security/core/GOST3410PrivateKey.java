/*
 * Holds the private scalar x of the finite-field scheme together with its params. free() wipes the
 * scalar, after which getX and getScalar throw.
 */
package com.melrinia.security.core;

public final class GOST3410PrivateKey {
    private static int keyLength = 32;

    private GOST3410Params params;
    private int[] scalar;

    public GOST3410PrivateKey(GOST3410Params params, byte[] xbyte) {
        final int[] q = params.getSubgroupOrder();
        final int[] x = Utils.fromByteArray(xbyte, q.length);
        // All three tests are evaluated, because the non-short-circuit | is used. x must be
        // nonzero and below q, and the input may have no more bytes than q's words hold at 4 bytes
        // each; for example, 8 words allow 32 bytes. A rejected x is wiped before the exception.
        if ((BigInt.bitLength(x) == 0)
                | (Utils.byteLength(xbyte) > (Utils.wordLength(q) << 2)) | (BigInt.compare(x, q) >= 0)) {
            Utils.clean(x);
            throw new IllegalArgumentException("condition 0 < x < q is not met");
        }
        this.params = params;
        this.scalar = x;
    }

    /**
     * Package-only path with no range check. It stores the given array, so free() also clears the
     * caller's array.
     */
    GOST3410PrivateKey(GOST3410Params params, int[] xint) {
        this.params = params;
        this.scalar = xint;
    }

    public final byte[] getX() {
        if (scalar == null) {
            throw new IllegalStateException("key was deallocated");
        }
        // Encodes into keyLength (32) bytes, independent of the length of q.
        return Utils.toByteArray(scalar, keyLength);
    }

    public final void free() {
        Utils.clean(scalar);
        scalar = null;
    }

    public final GOST3410Params getParams() {
        return this.params;
    }

    final int[] getScalar() {
        if (scalar == null) {
            throw new IllegalStateException("key was deallocated");
        }
        return scalar;
    }
}
