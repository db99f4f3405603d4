/*
 * Converts ECDSA curve parameters between an IntermediateParamsECDSA object, which holds word
 * arrays, and byte arrays that can be printed or fed back in. One constructor unpacks an
 * intermediate object into six byte arrays of wordCount * 4 bytes each. The other constructor
 * takes raw bytes, works out the word count from p and derives a from p. print, validate, clear
 * and the getters all share the six arrays. After clear() nulls them, print reports the cleared
 * state, and validate, and with it getValue through buildIntermediate, throws PARAMS_CLEARED.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.Utils;

public final class HumanParamsECDSA extends ParamsECDSA implements HumanParams {

    /**
     * Number of 32-bit words per value; it sizes the byte arrays at four bytes per word and the
     * int arrays in buildIntermediate.
     */
    private int    wordCount;
    private byte[] p;
    private byte[] a;
    private byte[] b;
    private byte[] q;
    private byte[] px;
    private byte[] py;

    public HumanParamsECDSA(ParamsECDSA value) {
        HumanParamsECDSA result = this;
        IntermediateParamsECDSA iValue = (IntermediateParamsECDSA) value.getValue();
        result.wordCount = iValue.getWordCount();

        // Four bytes per word, so 8 words give 32-byte arrays for each of the six values.
        int byteCount = result.wordCount << 2;
        result.p  = new byte[byteCount];
        result.q  = new byte[byteCount];
        result.a  = new byte[byteCount];
        result.b  = new byte[byteCount];
        result.px = new byte[byteCount];
        result.py = new byte[byteCount];

        Utils.toByteArray(iValue.getPrime(), result.p);
        Utils.toByteArray(iValue.getOrder(), result.q);
        Utils.toByteArray(iValue.getACoefficient(), result.a);
        Utils.toByteArray(iValue.getBCoefficient(), result.b);
        Utils.toByteArray(iValue.getBaseX(), result.px);
        Utils.toByteArray(iValue.getBaseY(), result.py);
    }

    public HumanParamsECDSA(byte[] p, byte[] b, byte[] q, byte[] px, byte[] py) {
        HumanParamsECDSA params = this;
        int[] p_ = new int[8]; Utils.fromByteArray(p, p_);
        // The word count is p's bit length rounded up to whole words: a 256-bit p gives (256 + 31)
        // / 32 = 8, and a 224-bit p gives 7.
        params.wordCount = (BigInt.bitLength(p_) + 31) / 32;

        // the curve coefficient a is fixed to p - 3
        int[] a = new int[params.wordCount];
        a[params.wordCount - 1] = 0x3;

        BigInt bigInt = new BigInt(params.wordCount);
        // subtract writes p_ minus a back into a, so a holds the small constant before this call
        // and the coefficient after it; BigInt is sized to the derived word count.
        bigInt.subtract(p_, a, a);

        params.a = new byte[params.wordCount << 2];
        Utils.toByteArray(a, params.a);

        // The inputs are checked only after a has been derived, and one null rejects the whole
        // set; the clones keep later changes by the caller out of this object.
        if (p != null && b != null && q != null && px != null && py != null) {
            params.p  = p. clone();
            params.q  = q. clone();
            params.b  = b. clone();
            params.px = px.clone();
            params.py = py.clone();
        } else {
            throw new IllegalArgumentException("Wrong ECDSA params.\n");
        }
    }

    @Override
    public final String print() {
        String str;
        HumanParamsECDSA params = this;
        if (params.p != null && params.a != null && params.b != null &&
            params.q != null && params.px != null && params.py != null) {
            str = "ECDSA:\n";
            str += " P = " + ConversionUtils.toHex(params.p ) + "\n";
            str += " a = " + ConversionUtils.toHex(params.a ) + "\n";
            str += " b = " + ConversionUtils.toHex(params.b ) + "\n";
            str += " q = " + ConversionUtils.toHex(params.q ) + "\n";
            str += " Px = " + ConversionUtils.toHex(params.px) + "\n";
            str += " Py = " + ConversionUtils.toHex(params.py) + "\n";
        } else {
            str = "ECDSA: Parameters have been cleared.\n";
        }
        return str;
    }

    @Override
    public final void clear() {
        HumanParamsECDSA params = this;
        params.p = null;
        params.a = null;
        params.b = null;
        params.q = null;
        params.px = null;
        params.py = null;
    }

    @Override
    public final void validate() throws HumanParams.HumanParamsException {
        HumanParamsECDSA params = this;
        if (params.p != null && params.a != null && params.b != null &&
            params.q != null && params.px != null && params.py != null) {
        } else {
            throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.PARAMS_CLEARED);
        }
    }

    /**
     * Calls validate first, so cleared parameters raise HumanParamsException before any unpacking;
     * each byte array is then read into wordCount words.
     */
    private IntermediateParamsECDSA buildIntermediate() {
        HumanParamsECDSA params = this;
        params.validate();

        int[] p = new int[params.wordCount];
        int[] q = new int[params.wordCount];
        int[] a = new int[params.wordCount];
        int[] b = new int[params.wordCount];
        int[] px = new int[params.wordCount];
        int[] py = new int[params.wordCount];

        Utils.fromByteArray(params.p, p);
        Utils.fromByteArray(params.q, q);
        Utils.fromByteArray(params.a, a);
        Utils.fromByteArray(params.b, b);
        Utils.fromByteArray(params.px, px);
        Utils.fromByteArray(params.py, py);

        return new IntermediateParamsECDSA((byte)params.wordCount, p, b, q, px, py);
    }

    /**
     * Each getter returns a copy, so callers cannot change the stored values.
     */
    public final byte[] getP() { return p.clone(); }

    public final byte[] getQ() { return q.clone(); }

    public final byte[] getA() { return a.clone(); }

    public final byte[] getB() { return b.clone(); }

    public final byte[] getPx() { return px.clone(); }

    public final byte[] getPy() { return py.clone(); }

    @Override
    protected final Object getValue() {
        // Every call builds a new intermediate object from the current byte arrays.
        return buildIntermediate();
    }
}
