package com.melrinia.security.sctools.utils.converter;

/**
 * GOST R34.10 elliptic curve parameters: field parameters, curve coefficient a,
 * curve coefficient b, order n and base point coordinates Px, Py.
 * All byte arrays must have the length of the field order in bytes.
 */
final class GostCurveParams {

    private int[] params;
    private int byteLength;

    private byte curveA;
    private byte[] curveB;

    private byte[] order;
    private byte[] baseX;
    private byte[] baseY;

    GostCurveParams(final int[] _params, final byte _a, final byte[] _b, final byte[] _n, final byte[] _Px, final byte[] _Py) {
        // Byte length is the first params entry rounded up to whole bytes, e.g. 256 gives 32 and
        // 257 gives 33; empty params throws ArrayIndexOutOfBoundsException.
        byteLength = (_params[0] + 7) / Byte.SIZE;
        if (_b.length != byteLength) {
            throw new IllegalArgumentException("b is not justified to GF order");
        }
        if (_n.length != byteLength) {
            throw new IllegalArgumentException("n is not justified to GF order");
        }
        if (_Px.length != byteLength) {
            throw new IllegalArgumentException("Px is not justified to GF order");
        }
        if (_Py.length != byteLength) {
            throw new IllegalArgumentException("Py is not justified to GF order");
        }
        // Every array is copied in, so later changes to the caller's arrays do not reach this
        // object.
        this.params = new int[_params.length];
        curveB = new byte[byteLength];
        order = new byte[byteLength];
        baseX = new byte[byteLength];
        baseY = new byte[byteLength];
        this.curveA = _a;
        System.arraycopy(_params, 0, this.params, 0, _params.length);
        System.arraycopy(_b, 0, curveB, 0, _b.length);
        System.arraycopy(_n, 0, order, 0, _n.length);
        System.arraycopy(_Px, 0, baseX, 0, _Px.length);
        System.arraycopy(_Py, 0, baseY, 0, _Py.length);
    }

    /**
     * Coefficient a is held as a single signed byte, so values above 127 read back negative.
     */
    final byte getCurveA() {
        return curveA;
    }

    final byte[] getCurveB() {
        // Getters return clones so callers cannot alter the stored parameters.
        return curveB.clone();
    }

    final int[] getParams() {
        return params.clone();
    }

    final byte[] getOrder() {
        return order.clone();
    }

    final byte[] getBaseX() {
        return baseX.clone();
    }

    final byte[] getBaseY() {
        return baseY.clone();
    }

}
