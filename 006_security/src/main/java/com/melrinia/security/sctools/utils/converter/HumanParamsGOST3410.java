/*
 * Holds GOST 34.10 elliptic-curve domain parameters as byte arrays. They come either from an
 * EllipticCurveDomain supplied by a FixedValueSource, or from six caller arrays that must pass
 * GOST3410ECParams2012 or GOST3410ECParams checks before they are stored. validate repeats the
 * same check on the stored arrays. buildIntermediate validates, unpacks each array into wordCount
 * words and returns a new EllipticCurveDomain. clear nulls every array, so validate and getValue
 * then throw PARAMS_CLEARED.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECParams2012;
import com.melrinia.security.core.Utils;

public final class HumanParamsGOST3410 extends FixedValueSource implements HumanParams {

    /**
     * Number of 32-bit words per value; it also chooses which parameter check runs, with 16 words
     * selecting the 2012 check.
     */
    private int    wordCount;
    private byte[] p;
    private byte[] a;
    private byte[] b;
    private byte[] q;
    private byte[] px;
    private byte[] py;

    public HumanParamsGOST3410(FixedValueSource value) {
        HumanParamsGOST3410 params = this;
        EllipticCurveDomain curveDomain = (EllipticCurveDomain) value.getValue();
        params.wordCount = curveDomain.getSize();

        // Four bytes per word: 8 words give 32-byte arrays and 16 words give 64-byte arrays.
        int byteCount = params.wordCount << 2;
        params.p  = new byte[byteCount];
        params.q  = new byte[byteCount];
        params.a  = new byte[byteCount];
        params.b  = new byte[byteCount];
        params.px = new byte[byteCount];
        params.py = new byte[byteCount];

        Utils.toByteArray(curveDomain.getModulus(), params.p);
        Utils.toByteArray(curveDomain.getOrder(), params.q);
        Utils.toByteArray(curveDomain.getCurveA(), params.a);
        Utils.toByteArray(curveDomain.getCurveB(), params.b);
        Utils.toByteArray(curveDomain.getBaseX(), params.px);
        Utils.toByteArray(curveDomain.getBaseY(), params.py);
    }

    public HumanParamsGOST3410(byte[] p, byte[] a, byte[] b, byte[] q, byte[] px, byte[] py) {
        HumanParamsGOST3410 params = this;
        int[] p_ = new int[16]; Utils.fromByteArray(p, p_);
        // p is read into 16 words, which covers a 512-bit modulus; a 512-bit p gives (512 + 31) /
        // 32 = 16, and a 256-bit p gives 8.
        params.wordCount = (BigInt.bitLength(p_) + 31) / 32;

        // 16 words (512-bit modulus) selects the 2012 parameter checks
        try {
            if (params.wordCount == 16) {
                // getParams is called only for its checks and its result is discarded; an
                // IllegalArgumentException is rethrown as HumanParamsException with the same
                // message, so callers handle a single exception type.
                GOST3410ECParams2012.getParams(p, a, b, q, px, py);
            } else {
                GOST3410ECParams.getParams(p, a, b, q, px, py);
            }
        } catch (IllegalArgumentException e) {
            throw new HumanParams.HumanParamsException(e.getMessage());
        }

        // The arrays are stored only once the check has passed, and they are cloned so the caller
        // cannot alter them after validation.
        params.p  = p. clone();
        params.q  = q. clone();
        params.a  = a. clone();
        params.b  = b. clone();
        params.px = px.clone();
        params.py = py.clone();
    }

    @Override
    public final String print() {
        String str;
        HumanParamsGOST3410 params = this;
        if (params.p != null && params.a != null && params.b != null &&
            params.q != null && params.px != null && params.py != null) {
            str = "GOST 34.10-2012:\n";
            str += " P = "  + ConversionUtils.toHex(params.p ) + "\n";
            str += " a = "  + ConversionUtils.toHex(params.a ) + "\n";
            str += " b = "  + ConversionUtils.toHex(params.b ) + "\n";
            str += " q = "  + ConversionUtils.toHex(params.q ) + "\n";
            str += " Px = " + ConversionUtils.toHex(params.px) + "\n";
            str += " Py = " + ConversionUtils.toHex(params.py) + "\n";
        } else {
            str = "GOST 34.10-2012: Parameters have been cleared.\n";
        }
        return str;
    }

    @Override
    public final void clear() {
        HumanParamsGOST3410 params = this;
        params.p = null;
        params.a = null;
        params.b = null;
        params.q = null;
        params.px = null;
        params.py = null;
    }

    @Override
    public final void validate() throws HumanParams.HumanParamsException {
        HumanParamsGOST3410 params = this;
        if (params.p != null && params.a != null && params.b != null &&
            params.q != null && params.px != null && params.py != null) {
            try {
                // Uses the same selection as the constructor, because these stored arrays are the
                // ones buildIntermediate converts.
                if (params.wordCount == 16) {
                    GOST3410ECParams2012.getParams(params.p, params.a, params.b, params.q, params.px, params.py);
                } else {
                    GOST3410ECParams.getParams(params.p, params.a, params.b, params.q, params.px, params.py);
                }
            } catch (IllegalArgumentException e) {
                throw new HumanParams.HumanParamsException(e.getMessage());
            }
        } else {
            // Any null array here means clear() has run.
            throw new HumanParams.HumanParamsException(HumanParams.HumanParamsException.Err.PARAMS_CLEARED);
        }
    }

    private EllipticCurveDomain buildIntermediate() throws HumanParams.HumanParamsException {
        HumanParamsGOST3410 params = this;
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

        // The byte cast keeps word counts up to 127 unchanged, which covers both 8 and 16.
        return new EllipticCurveDomain((byte)params.wordCount, p, a, b, q, px, py);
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
        return buildIntermediate();
    }
}
