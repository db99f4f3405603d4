/*
 * Holds a public key point on a binary-field curve described by DSTU4145ECParams, built from a
 * compressed value or from separate x and y coordinates and always stored in polynomial basis.
 * When the encoded forms qx, qy and qc are not supplied, they are computed from the point on first
 * request and cached, and each getter returns a copy. The point can also carry precomputed
 * multiples, which setOptLevel, setOptData and getOptData build, load and serialize through a
 * DstuPointMultiplier. All of these methods synchronize on the key.
 */
package com.melrinia.security.core;

import com.melrinia.security.cipher.LongArrayBits;

public final class DSTU4145ECPublicKey {
    private LongProjectivePoint point;
    private DSTU4145ECParams params;

    private byte[] qxBytes = null;
    private byte[] qyBytes = null;
    private byte[] qcBytes = null;

    /**
     * Decompresses the key: the compressed value gives x up to its lowest bit, and y comes from
     * solving a quadratic over GF(2^m). Input longer than the field's word storage or wider than m
     * bits is rejected.
     */
    public DSTU4145ECPublicKey(final DSTU4145ECParams params, final byte[] qcBytes) {
        GF2m field = new GF2m(params);
        int n = field.getN();
        int m = params.getFieldPoly()[0];
        int a = params.getA();
        long[] b = params.getBWords();
        // n is the number of 64-bit words, so the byte check allows at most n*8 bytes; for
        // example, n = 4 allows 32 bytes.
        long[] k = LongArrayBits.fromBytes(qcBytes, n);
        if (Utils.byteLength(qcBytes) > n << 3 || LongArrayBits.bitLength(k) > m)
            throw new IllegalArgumentException("invalid compressed public key specified");
        long[] h = new long[n];
        // With x equal to zero, y is taken directly as the square root of b, with no quadratic to
        // solve.
        if (LongArrayBits.equalMagnitudes(k, field.getZero())) {
            field.squareRoot(b, h);
        } else {
            // the y-bit is taken from the lowest bit of the compressed value
            int yBit = LongArrayBits.testBit(k, 0);
            // In normal basis, the XOR of the m coefficient bits of k is compared with a, and one
            // is added on a mismatch before conversion to polynomial basis; polynomial basis makes
            // the same adjustment using field.trace.
            if (params.isONB()) {
                int i = m - 1;
                int sum = 0;
                for (; i >= 0; --i)
                    sum ^= (int) (k[n - 1 - (i >>> 6)] >>> i);
                sum &= 1;
                if (sum != a)
                    GF2m.add(k, field.getOne(), k);

                params.toPolynomialBasis(field, k);
            } else {
                int last = 0;
                if (field.trace(k) != a)
                    GF2m.add(k, field.getOne(), k);

            }
            long[] t = new long[n];
            long[] z = new long[n];
            field.square(k, z);
            // t = k^3
            field.multiply(k, z, t);
            if (a == 1)
                GF2m.add(t, z, t);

            // t becomes k^3 + a*k^2 + b; dividing it by k^2 and writing y = k*z turns the curve
            // equation into z^2 + z = t.
            GF2m.add(t, b, t);
            field.invert(z, z);
            field.multiply(t, z, t);
            // A false result means the quadratic has no root, so the compressed value names no
            // point on the curve.
            if (!field.solveQuadraticEq(t, h))
                throw new IllegalArgumentException("invalid compressed public key specified");
            // Of the roots h and h + 1, h is kept when its trace equals yBit and h + 1 otherwise;
            // either is multiplied by k to give y.
            if (field.trace(h) == yBit)
                field.multiply(k, h, h);
            else {
                GF2m.add(h, field.getOne(), h);
                field.multiply(h, k, h);
            }
        }
        this.point = new LongProjectivePoint(k, h);
        this.params = params;
        // The stored encoding is justified to ceil(m/8) bytes, for example 21 bytes for m = 163;
        // qx and qy stay null until requested.
        this.qcBytes = Utils.justifyArray(qcBytes, params.getFieldPoly()[0] + 7 >>> 3);
    }

    /**
     * Rejects coordinates wider than m bits or longer than n words, converts them to polynomial
     * basis for ONB curves, and requires the result to lie on the curve.
     */
    public DSTU4145ECPublicKey(DSTU4145ECParams params, byte[] qxBytes, byte[] qyBytes) {

        DstuPointMultiplier multiplier = new DstuPointMultiplier(params);
        int n = multiplier.getWordCount();
        int m = params.getFieldPoly()[0];

        long[] qx = LongArrayBits.fromBytes(qxBytes, n);
        if (LongArrayBits.bitLength(qx) > m || Utils.byteLength(qxBytes) > n << 3)
            throw new IllegalArgumentException("public key X-coordinate is not an element of GF(2^m)");
        long[] qy = LongArrayBits.fromBytes(qyBytes, n);
        if (LongArrayBits.bitLength(qy) > m || Utils.byteLength(qyBytes) > n << 3)
            throw new IllegalArgumentException("public key Y-coordinate is not an element of GF(2^m)");
        this.point = new LongProjectivePoint(qx, qy);
        if (params.isONB()) {
            // Conversion works in place on the point's own arrays, so isOnCurve sees the same
            // polynomial-basis form the rest of the class keeps.
            params.toPolynomialBasis(multiplier.getField(), this.point.getX());
            params.toPolynomialBasis(multiplier.getField(), this.point.getY());
        }
        if (!multiplier.isOnCurve(this.point))
            throw new IllegalArgumentException("public key is not a point on the elliptic curve");

        this.params = params;
        int outLen = params.getFieldPoly()[0] + 7 >>> 3;
        this.qxBytes = Utils.justifyArray(qxBytes, outLen);
        this.qyBytes = Utils.justifyArray(qyBytes, outLen);
    }

    /**
     * Wraps an already computed point; all three encodings are then built lazily by the getters.
     */
    DSTU4145ECPublicKey(DSTU4145ECParams params, LongProjectivePoint point) {
        this.params = params;
        this.point = point;
    }

    public final synchronized byte[] getQx() {
        if (this.qxBytes == null) {
            int outLen = params.getFieldPoly()[0] + 7 >>> 3;
            if (this.params.isONB()) {
                GF2m field = new GF2m(this.params);
                long[] qx = new long[field.getN()];
                // Copying first keeps the shared point in polynomial basis, because toNormalBasis
                // rewrites its argument in place.
                LongArrayBits.copyRightAligned(this.point.getX(), qx);
                this.params.toNormalBasis(field, qx);
                this.qxBytes = LongArrayBits.toByteArray(qx, outLen);
            } else {
                this.qxBytes = LongArrayBits.toByteArray(this.point.getX(), outLen);
            }
        }
        return Utils.copy(this.qxBytes);
    }

    /**
     * Mirrors getQx for the y-coordinate, including the copy taken before the ONB conversion.
     */
    public final synchronized byte[] getQy() {
        if (this.qyBytes == null) {
            int outLen = params.getFieldPoly()[0] + 7 >>> 3; // = ceil(m / 8)

            if (this.params.isONB()) {
                GF2m field = new GF2m(this.params);
                long[] qy = new long[field.getN()];
                LongArrayBits.copyRightAligned(this.point.getY(), qy);
                this.params.toNormalBasis(field, qy);
                this.qyBytes = LongArrayBits.toByteArray(qy, outLen);
            } else
                this.qyBytes = LongArrayBits.toByteArray(this.point.getY(), outLen);

        }
        return Utils.copy(this.qyBytes);
    }


    /**
     * Compression stores x with trace(y/x) in its lowest bit: x itself when that bit already
     * matches, x plus one otherwise. A zero x encodes as all-zero bytes, matching the
     * constructor's zero branch.
     */
    public final synchronized byte[] getQc() {
        if (this.qcBytes == null) {
            GF2m field = new GF2m(this.params);
            int outLen = this.params.getFieldPoly()[0] + 7 >> 3; // = ceil(m / 8)

            if (LongArrayBits.equalMagnitudes(this.point.getX(), field.getZero())) {
                this.qcBytes = new byte[outLen];
            } else {
                long[] h = new long[field.getN()];
                field.invert(this.point.getX(), h);
                field.multiply(h, this.point.getY(), h);

                if (this.params.isONB()) {
                    // getQx returns a fresh copy, so flipping its last byte leaves the cached qx
                    // unchanged.
                    this.qcBytes = getQx();
                    if ((this.qcBytes[this.qcBytes.length - 1] & 1) != field.trace(h))
                        this.qcBytes[this.qcBytes.length - 1] = (byte) (this.qcBytes[this.qcBytes.length - 1] ^ 1);
                } else {
                    if (LongArrayBits.testBit(this.point.getX(), 0) != field.trace(h)) {
                        GF2m.add(this.point.getX(), field.getOne(), h);
                        this.qcBytes = LongArrayBits.toByteArray(h, outLen);
                    } else {
                        this.qcBytes = LongArrayBits.toByteArray(this.point.getX(), outLen);
                    }
                }
            }
        }
        return Utils.copy(this.qcBytes);
    }

    /**
     * An opt level whose window width is zero clears the precomputation; any other level stores
     * window multiples of the point on it.
     */
    public final synchronized void setOptLevel(int optLevel) {
        if (Utils.getWidthByOptLevel(optLevel) != 0) {
            DstuPointMultiplier multiplier = new DstuPointMultiplier(this.params);
            LongProjectivePoint[] precomputation = multiplier.precomputeWindows(this.point, Utils.getWidthByOptLevel(optLevel));
            this.point.setPrecomputed(precomputation);
        } else {
            this.point.setPrecomputed(null);
        }
    }

    /**
     * Replaces the point's precomputed table with one decoded from data, or clears it when data is
     * null.
     */
    public final synchronized void setOptData(byte[] data) {
        if (data != null) {
            DstuPointMultiplier multiplier = new DstuPointMultiplier(this.params);
            this.point.setPrecomputed(multiplier.fromBytes(data));
        } else {
            this.point.setPrecomputed(null);
        }
    }

    /**
     * Returns null when no precomputation is attached.
     */
    public final synchronized byte[] getOptData() {
        LongProjectivePoint[] precomputed = this.point.getPrecomputed();
        if (precomputed != null) {
            DstuPointMultiplier encoder = new DstuPointMultiplier(this.params);
            return encoder.toBytes(precomputed);
        } else {
            return null;
        }
    }

    public final DSTU4145ECParams getParams() {
        return this.params;
    }

    /**
     * Returns the internal point object itself, so package callers share its state and its
     * precomputation.
     */
    final LongProjectivePoint getPoint() {
        return this.point;
    }
}
