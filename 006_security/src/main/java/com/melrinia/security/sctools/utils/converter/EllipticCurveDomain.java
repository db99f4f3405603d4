/*
 * Holds elliptic curve domain parameters as int arrays that all share one length, which is checked
 * once at construction. The constructor and every array getter clone the arrays, so a caller never
 * holds the same array as this object.
 */
package com.melrinia.security.sctools.utils.converter;

/**
 * Elliptic curve domain parameters: coefficients a and b, order n,
 * modulus p and base point coordinates x, y.
 */
final class EllipticCurveDomain {
    private int[] curveA;
    private int[] curveB;
    private int[] order;

    private int[] modulus;

    private int[] baseX;
    private int[] baseY;

    /**
     * Element count that each of the six arrays must match.
     */
    private int size;

    /**
     * The curve arrays p, a, b and n are checked before the base point, so when both groups are
     * wrong the curve error is reported; a null array fails with a NullPointerException when its
     * length is read.
     */
    EllipticCurveDomain(final int _size, final int[] _p, final int[] _a, final int[] _b, final int[] _n, final int[] _x, final int[] _y) {
        if ((_a.length != _size) || (_b.length != _size) || (_n.length != _size) || (_p.length != _size))  {
            throw new IllegalArgumentException(" Wrong elliptic curve params ");
        }
        if ((_x.length != _size) || (_y.length != _size)) {
            throw new IllegalArgumentException(" Wrong base point ");
        }
        this.size = _size;
        this.curveB = _b.clone();
        this.order = _n.clone();
        this.curveA = _a.clone();
        this.modulus = _p.clone();
        this.baseX = _x.clone();
        this.baseY = _y.clone();
    }

    final int[] getCurveB() {
        return curveB.clone();
    }

    final int[] getOrder() {
        return order.clone();
    }

    final int[] getCurveA() {
        return curveA.clone();
    }

    final int[] getModulus() {
        return modulus.clone();
    }

    final int[] getBaseX() {
        return baseX.clone();
    }

    final int[] getBaseY() {
        return baseY.clone();
    }

    final int getSize() {
        return this.size;
    }
}
