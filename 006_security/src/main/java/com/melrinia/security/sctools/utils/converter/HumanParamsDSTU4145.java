/*
 * Holds DSTU 4145 elliptic curve parameters: the polynomial exponents, coefficients a and b, order
 * n and the base point coordinates. Checking is delegated to DSTU4145ECParams.getParams, and any
 * IllegalArgumentException it throws becomes a HumanParamsException carrying its message. getValue
 * validates the fields and then wraps them in a new GostCurveParams.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.Utils;

public final class HumanParamsDSTU4145 extends CachedValueSource implements HumanParams {

    private int[] polynomial; //polynomial exponents
    private byte curveA; //curve coefficient a
    private byte[] curveB; //curve coefficient b
    private byte[] order; //order n
    private byte[] px; //basePoint x
    private byte[] py; //basePoint y

    public HumanParamsDSTU4145(int[] polynome, byte a, byte[] b, byte[] n,  byte[] px, byte[] py) {

        // The checks run before any field is set, so a rejected set never yields a partly built
        // object.
        checkParams(polynome, a, b, n, px, py);

        this.curveA = a;
        this.polynomial = polynome.clone();
        this.curveB = Utils.copy(b);
        this.order = Utils.copy(n);
        this.px = Utils.copy(px);
        this.py = Utils.copy(py);

    }

    private static void checkParams(int[] polynome, byte a, byte[] b, byte[] n,  byte[] px, byte[] py)
            throws HumanParamsException {
        try {
            // The result is discarded; the call is made only for the exceptions it throws.
            // Exception types other than IllegalArgumentException pass through unchanged.
            DSTU4145ECParams.getParams(polynome, a, b, n, px, py);
        } catch (IllegalArgumentException e) {
            throw new HumanParamsException(e.getMessage());
        }
    }

    public HumanParamsDSTU4145(CachedValueSource params) {
        // Throws ClassCastException for any value other than GostCurveParams. The fields are taken
        // without calling checkParams.
        GostCurveParams curveParams = (GostCurveParams) params.getValue();
        this.polynomial = curveParams.getParams();
        this.curveA = curveParams.getCurveA();
        this.curveB = curveParams.getCurveB();
        this.order = curveParams.getOrder();
        this.px = curveParams.getBaseX();
        this.py = curveParams.getBaseY();
    }

    @Override
    protected final Object getValue() {
        return toParams();
    }

    @Override
    public final String print() {
        if (polynomial == null || curveB == null || order == null || px == null || py == null)
            return "DSTU 4145: Parameters have been cleared.\n";

        String result = "DSTU 4145:\n";

        result +=  "polynome ";
        for (int coeff : polynomial) {
            // Zero exponents are skipped and the constant term is always appended. For example,
            // {5, 0, 2} prints "polynome x^5 + x^2 + 1".
            if (coeff != 0)
                result +=  "x^" + coeff + " + ";
        }
        result += "1\n";

        result += " a = " + curveA + "\n";
        result +=  " b = " + ConversionUtils.toHex(curveB) + "\n";
        result +=  " n = " + ConversionUtils.toHex(order) + "\n";
        result +=  " Px = " + ConversionUtils.toHex(px) + "\n";
        result +=  " Py = " + ConversionUtils.toHex(py) + "\n";

        return result;
    }

    @Override
    public final void clear() {
        // curveA is a primitive and keeps its value, so the null checks on the other five fields
        // are what mark the set as cleared.
        polynomial = null;
        curveB = null;
        order = null;
        px = null;
        py = null;
    }

    @Override
    public final void validate() throws HumanParamsException {
        if (polynomial == null || curveB == null || order == null || px == null || py == null)
            throw new HumanParamsException(HumanParamsException.Err.PARAMS_CLEARED);
        checkParams(polynomial, curveA, curveB, order, px, py);
    }

    private GostCurveParams toParams() {
        validate();
        return new GostCurveParams(polynomial, curveA, curveB, order, px, py);
    }

    public final byte getA() {
        return curveA;
    }

    public final byte[] getB() {
        return curveB.clone();
    }

    /**
     * Like the other array getters, throws NullPointerException after clear.
     */
    public final int[] getF() {
        return polynomial.clone();
    }

    public final byte[] getN() {
        return order.clone();
    }

    public final byte[] getPx() {
        return px.clone();
    }

    public final byte[] getPy() {
        return py.clone();
    }


}
