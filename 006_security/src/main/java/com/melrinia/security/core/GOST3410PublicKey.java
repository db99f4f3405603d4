/*
 * Holds the public value y of the finite-field scheme plus an optional comb precomputation table
 * for exponentiating y. The table can be built from an optimisation level, imported from bytes or
 * exported. Every access to it is synchronized, so readers see either the old or the new table.
 */
package com.melrinia.security.core;

public final class GOST3410PublicKey {
    private final GOST3410Params params;
    private final int[] value;
    private int[][] precomp;

    public GOST3410PublicKey(GOST3410Params params, byte[] ybyte) {
        final int[] p = params.getModulus();
        final int[] y = Utils.fromByteArray(ybyte, p.length);
        // bitLength <= 1 rejects both 0 and 1. Together with the byte-length test and y < p, this
        // enforces 1 < y < p, and all tests are evaluated.
        if ((BigInt.bitLength(y) <= 1)
                | (Utils.byteLength(ybyte) > (Utils.wordLength(p) << 2)) | (BigInt.compare(y, p) >= 0))
            throw new IllegalArgumentException("condition 1 < y < p is not met");
        this.params = params;
        this.value = y;
    }

    GOST3410PublicKey(GOST3410Params params, int[] yint) {
        this.params = params;
        this.value = yint;
    }

    public final boolean validate() {
        final GFp field = new GFp(this.params.getModulus());
        final int[] check = new int[32];
        // y^q mod p is 1 exactly when y lies in the subgroup of order q; a bit length of 1 means
        // the result equals 1.
        field.modPow(value, params.getSubgroupOrder(), check);
        return BigInt.bitLength(check) == 1;
    }

    public final byte[] getY() {
        return Utils.toByteArray(value, Utils.wordLength(params.getModulus()) << 2);
    }

    public final GOST3410Params getParams() {
        return this.params;
    }

    public final synchronized void setOptLevel(int level) {
        // A level that maps to width 0 drops the table. Otherwise y is first converted to the
        // field's internal form and a comb table of that width is built from it.
        int width = Utils.getWidthByOptLevel(level);
        if (width != 0) {
            final GFp field = new GFp(params.getModulus(), 2);
            final int[] y = new int[32];
            field.toInternalDomain(value, y);
            precomp = field.getCombPrecomp(y, width);
        } else {
            precomp = null;
        }
    }

    public final synchronized void setOptData(byte[] data) {
        if (data != null) {
            final GFp field = new GFp(params.getModulus(), 2);
            precomp = field.importPrecomp(data);
        } else {
            precomp = null;
        }
    }

    public final synchronized byte[] getOptData() {
        byte[] result = null;
        if (precomp != null) {
            // Returns null when no table is set.
            result = GFp.exportPrecomp(params.getModulus(), precomp);
        }
        return result;
    }

    final int[] getValue() {
        return value;
    }

    final synchronized int[][] getPrecomp() {
        return precomp;
    }
}
