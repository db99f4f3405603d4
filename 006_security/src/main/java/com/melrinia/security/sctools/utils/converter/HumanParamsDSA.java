/*
 * Holds FIPS 186-3 DSA domain parameters p, q and g, together with the L and N pair they belong
 * to, and checks their byte lengths against that pair. One constructor checks and clones raw
 * values. The other takes them from the ConversionUtils value of another source. getValue
 * validates before building a new ConversionUtils, so a cleared or malformed set throws
 * HumanParamsException instead.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.Utils;

public class HumanParamsDSA extends DefaultValueSource implements HumanParams {

    private byte[] p; // key parameter p
    private byte[] q; // key parameter q
    private byte[] g; // key parameter g
    private SecurityLevel lnPair;

    public HumanParamsDSA(DefaultValueSource params) {
        // Throws ClassCastException if the source yields anything other than ConversionUtils. No
        // checks run here; they run later in validate or getValue.
        ConversionUtils conversionParams = (ConversionUtils) params.getValue();
        lnPair = conversionParams.getCurve();
        p = conversionParams.getP();
        q = conversionParams.getQ();
        g = conversionParams.getG();
    }

    public HumanParamsDSA(int l, int n, byte[] p, byte[] q, byte[] g) {

        // Resets lnPair to null, so when l and n match no SecurityLevel, checkParams below throws
        // DSA_CANNOT_DETERMINATE_BITS.
        clear();

        if ( l == SecurityLevel.LOW.getKeyBits() && n == SecurityLevel.LOW.getOrderBits() )
            lnPair = SecurityLevel.LOW;
        if ( l == SecurityLevel.MINOR.getKeyBits() && n == SecurityLevel.MINOR.getOrderBits() )
            lnPair = SecurityLevel.MINOR;
        if ( l == SecurityLevel.HIGH.getKeyBits() && n == SecurityLevel.HIGH.getOrderBits() )
            lnPair = SecurityLevel.HIGH;
        if ( l == SecurityLevel.VERYHIGH.getKeyBits() && n == SecurityLevel.VERYHIGH.getOrderBits() )
            lnPair = SecurityLevel.VERYHIGH;

        checkParams(lnPair, p, q, g);

        // The arrays are cloned after the checks pass, so later changes to the caller's arrays do
        // not affect this object.
        this.p = p.clone();
        this.q = q.clone();
        this.g = g.clone();
    }

    @Override
    protected final Object getValue() {
        validate();
        return new ConversionUtils(lnPair, p, q, g);
    }

    @Override
    public String print() {
        if (lnPair == null || p == null || q == null || g == null)
            return "FIPS 186-3 DSA: Parameters have been cleared.\n";
        String result = "FIPS 186-3 DSA:\n";
        result +=  " LN pair: L = " + lnPair.getKeyBits() + ", N = " + lnPair.getOrderBits() + "\n";
        result +=  " p = " + ConversionUtils.toHex(p) + "\n";
        result +=  " q = " + ConversionUtils.toHex(q) + "\n";
        result +=  " g = " + ConversionUtils.toHex(g) + "\n";
        return result;
    }

    @Override
    public void clear() {
        lnPair = null;
        p = null;
        q = null;
        g = null;
    }

    @Override
    public void validate() throws HumanParamsException {
        if (lnPair == null || p == null || q == null || g == null)
            throw new HumanParamsException(HumanParamsException.Err.PARAMS_CLEARED);
        checkParams(lnPair, p, q, g);
    }

    private static void checkParams(SecurityLevel lnPair,  byte[] p, byte[] q, byte[] g) {
        if (lnPair == null)
            throw new HumanParamsException(HumanParamsException.Err.DSA_CANNOT_DETERMINATE_BITS);

        // Rounds bits up to whole bytes. A size of 2048 bits needs (2048 + 7) / 8 = 256 bytes, and
        // 160 bits needs 20.
        int neededLen_p = (lnPair.getKeyBits()  + 7) / 8;
        int neededLen_q = (lnPair.getOrderBits() + 7) / 8;

        // Utils.byteLength must give exactly the computed length for p and for q, and neither
        // array may be longer. For g there are only upper limits, both set by p's length.
        if (Utils.byteLength(p) != neededLen_p || p.length > neededLen_p)
            throw new HumanParamsException(HumanParamsException.Err.DSA_INCORRECT_P_LENGTH);

        if (Utils.byteLength(q) != neededLen_q || q.length > neededLen_q)
            throw new HumanParamsException(HumanParamsException.Err.DSA_INCORRECT_Q_LENGTH);

        if (Utils.byteLength(g) > neededLen_p || g.length > neededLen_p)
            throw new HumanParamsException(HumanParamsException.Err.DSA_INCORRECT_G_LENGTH);
    }

    /**
     * Throws NullPointerException after clear, because lnPair is then null. The array getters
     * below behave the same way.
     */
    public int getL() {
        return lnPair.getKeyBits();
    }
    public int getN() {
        return lnPair.getOrderBits();
    }

    public byte[] getP() {
        return p.clone();
    }

    public byte[] getQ() {
        return q.clone();
    }

    public byte[] getG() {
        return g.clone();
    }

}
