/*
 * Holds 1024-bit DSA parameters p, q and g, which travel in a fixed 276-byte layout. One
 * constructor splits that layout and passes each part through reverseWordBytes. The other takes
 * the values from a DefaultValueSource and converts g into the GFp internal form over p. toEPF
 * rebuilds the 276-byte layout. getValue converts g back out of the internal form and returns a
 * new ConversionUtils at level LOW.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.GFp;
import com.melrinia.security.core.Utils;

public final class IntegraParamsDSA extends DefaultValueSource implements IntegraParams {

    /**
     * The level handed to each ConversionUtils that getValue builds; it matches the only level the
     * source constructor accepts.
     */
    private static final SecurityLevel bitLength = SecurityLevel.LOW;

    private byte[]       p = new byte[128];
    private byte[]       q = new byte[ 20];
    private byte[]       g = new byte[128];

    public IntegraParamsDSA(byte[] p, int algo) {
        IntegraParamsDSA params = this;
        if (algo != IntegraParams.Algo.DSA_PARAMS.getCode()) {
            throw new IllegalArgumentException("illegal algorithm code");
        }
        // 276 = 128 bytes for p + 20 for q + 128 for g, read at offsets 0, 128 and 148.
        if (p.length != 276) {
            throw new IllegalArgumentException("incorrect params size");
        }
        System.arraycopy(p, 0, params.p, 0, 128);
        System.arraycopy(p, 128, params.q, 0, 20);
        System.arraycopy(p, 148, params.g, 0, 128);
        params.p = ConversionUtils.reverseWordBytes(params.p);
        params.q = ConversionUtils.reverseWordBytes(params.q);
        params.g = ConversionUtils.reverseWordBytes(params.g);
    }

    public IntegraParamsDSA(DefaultValueSource value) {
        IntegraParamsDSA params = this;
        ConversionUtils intermediateParams = (ConversionUtils) value.getValue();

        // Only LOW is accepted, because the fixed 128-byte arrays hold only values of up to 1024
        // bits.
        if (intermediateParams.getCurve() != SecurityLevel.LOW) {
            throw new IllegalStateException("IntegaPlex doesn't support parameters with bit" +
                                            " length higher than 1024");
        }

        int[] p = new int[32]; Utils.fromByteArray(intermediateParams.getP(), p);
        int[] g = new int[32]; Utils.fromByteArray(intermediateParams.getG(), g);

        // g is stored in the field's internal representation
        GFp pField = new GFp(p, 1);
        pField.toInternalDomain(g, g);

        System.arraycopy(intermediateParams.getP(), 0, params.p, 0, 128);
        System.arraycopy(intermediateParams.getQ(), 0, params.q, 0, 20);
        Utils.toByteArray(g, params.g);
    }

    @Override
    public final byte[] toEPF() {
        IntegraParamsDSA params = this;
        byte[] p = new byte[276];
        System.arraycopy(params.p, 0, p,   0, 128);
        System.arraycopy(params.q, 0, p, 128,  20);
        System.arraycopy(params.g, 0, p, 148, 128);
        // Each region is reversed at the same offsets the byte constructor reads, so its output
        // can be parsed by that constructor.
        ConversionUtils.reverseWordBytesInPlace(p,   0, 128);
        ConversionUtils.reverseWordBytesInPlace(p, 128,  20);
        ConversionUtils.reverseWordBytesInPlace(p, 148, 128);
        return p;
    }

    @Override
    public final int getAlgo() {
        return IntegraParams.Algo.DSA_PARAMS.getCode();
    }

    @Override
    protected final Object getValue() {
        IntegraParamsDSA params = this;
        int[] p_ = new int[32]; Utils.fromByteArray(params.p, p_);
        int[] g = new int[32]; Utils.fromByteArray(params.g, g);

        GFp pField = new GFp(p_, 1);
        // Turns the stored g back out of the internal form that the other constructor wrote with
        // toInternalDomain, so ConversionUtils receives g in ordinary form.
        pField.fromInternalDomain(g, g);

        byte[] gBytes = new byte[128]; Utils.toByteArray(g, gBytes);
        return new ConversionUtils(bitLength, params.p, params.q, gBytes);
    }
}
