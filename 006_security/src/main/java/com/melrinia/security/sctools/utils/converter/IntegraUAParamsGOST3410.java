/*
 * Converts 256-bit GOST 3410 curve parameters between a 608-byte binary block and 8-word int
 * arrays. The block holds seven 32-byte little-endian values (a, b, base x, base y, prime, order,
 * cofactor) at offsets 0 to 192, then 384 bytes of optimization data at offset 224, stored with
 * each 4-byte word byte-reversed. a, b and the base point sit in the field's internal domain in
 * the block: parsing converts them out, and toEPF converts them back in. The second constructor
 * takes an EllipticCurveDomain and recomputes the cofactor and optimization data, and getValue
 * returns such a domain with a fixed size of 8.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.GFp;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.Utils;

/**
 * Representation of elliptic curve parameters
 * for GOST 3410 algo in the Integra format.
 */
public final class IntegraUAParamsGOST3410 extends FixedValueSource implements IntegraParams {

    private int[] coeffA; 
    private int[] coeffB; 
    private int[] prime; 
    private int[] order;
    private int[] baseX; 
    private int[] baseY; 
    private int[] cofactor;
    private byte[] optData;

    /**
     * Create representation from byte-array containing
     * elliptic curve parameters and information window
     * @param params - elliptic curve parameters and information window
     * @param algo - algorithm code
     * @exception java.lang.IllegalArgumentException
     */
    public IntegraUAParamsGOST3410(byte[] params, int algo) {
        super();
        if (algo != IntegraParams.Algo.GOST3410_PARAMS.getCode()) {
            throw new IllegalArgumentException("illegal algorithm code");
        }
        // 608 = 7 * 32 + 384, with no word-count header because the size is fixed.
        if (params.length != 608) {
            throw new IllegalArgumentException("incorrect params size");
        }
        byte[] baseElemArray = new byte[32];
        optData = new byte[384];
        System.arraycopy(params, 0, baseElemArray, 0, 32);
        coeffA = ConversionUtils.toIntArray(baseElemArray);
        System.arraycopy(params, 32, baseElemArray, 0, 32);
        coeffB = ConversionUtils.toIntArray(baseElemArray);
        System.arraycopy(params, 64, baseElemArray, 0, 32);
        baseX = ConversionUtils.toIntArray(baseElemArray);
        System.arraycopy(params, 96, baseElemArray, 0, 32);
        baseY = ConversionUtils.toIntArray(baseElemArray);
        System.arraycopy(params, 128, baseElemArray, 0, 32);
        prime = ConversionUtils.toIntArray(baseElemArray);
        System.arraycopy(params, 160, baseElemArray, 0, 32);
        order = ConversionUtils.toIntArray(baseElemArray);
        System.arraycopy(params, 192, baseElemArray, 0, 32);
        cofactor = ConversionUtils.toIntArray(baseElemArray);
        // The whole block is reversed (608 is a multiple of 4), but only the bytes from offset 224
        // are kept.
        byte[] tmp = ConversionUtils.reverseWordBytes(params);
        System.arraycopy(tmp, 224, optData, 0, 384);

        // The four field values are converted in place; prime, order and cofactor are stored as
        // read.
        GFp field = new GFp(prime, 1);
        field.fromInternalDomain(coeffA, coeffA);
        field.fromInternalDomain(coeffB, coeffB);
        field.fromInternalDomain(baseX, baseX);
        field.fromInternalDomain(baseY, baseY);
    }

    public IntegraUAParamsGOST3410(FixedValueSource source) {
        super();
        coeffA = new int[8]; coeffB = new int[8]; prime = new int[8]; order = new int[8];
        baseX = new int[8]; baseY = new int[8]; cofactor = new int[8];
        optData = new byte[384];
        EllipticCurveDomain domain = (EllipticCurveDomain) source.getValue();
        coeffA = domain.getCurveA(); 
        coeffB = domain.getCurveB(); 
        prime = domain.getModulus();
        order = domain.getOrder(); 
        baseX = domain.getBaseX(); 
        baseY = domain.getBaseY();
        // Every value is serialized to 32 bytes, which assumes 8-word domain values.
        byte[] a = new byte[32];
        byte[] b = new byte[32];
        byte[] p = new byte[32];
        byte[] q = new byte[32];
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        Utils.toByteArray(coeffA, a);
        Utils.toByteArray(coeffB, b);
        Utils.toByteArray(prime, p);
        Utils.toByteArray(order, q);
        Utils.toByteArray(baseX, r);
        Utils.toByteArray(baseY, s);

        GOST3410ECParams params = GOST3410ECParams.getParams(p, a, b, q, r, s);
        cofactor = params.getCofactor();
        params.setOptLevel(2);
        byte[] data = params.getOptData();
        // The first 64 bytes (two 32-byte values) of the optimization data are skipped, and the
        // next 384 bytes (twelve values) are kept.
        System.arraycopy(data, 64, optData, 0, 384);
    }

    /**
     *
     * @return byte-array
     */
    @Override
    public final byte[] toEPF() {
        // Builds the same layout the byte-array constructor reads. The internal-domain forms go
        // into new arrays, so the fields keep their plain values.
        byte[] buffer = new byte[608];
        GFp field = new GFp(prime, 1);
        int[] a = new int[8];
        int[] b = new int[8];
        int[] px = new int[8];
        int[] py = new int[8];
        field.toInternalDomain(coeffA, a);
        field.toInternalDomain(coeffB, b);
        field.toInternalDomain(baseX, px);
        field.toInternalDomain(baseY, py);

        System.arraycopy(ConversionUtils.toBytes(a), 0, buffer, 0, 32);
        System.arraycopy(ConversionUtils.toBytes(b), 0, buffer, 32, 32);
        System.arraycopy(ConversionUtils.toBytes(px), 0, buffer, 64, 32);
        System.arraycopy(ConversionUtils.toBytes(py), 0, buffer, 96, 32);
        System.arraycopy(ConversionUtils.toBytes(prime), 0, buffer, 128, 32);
        System.arraycopy(ConversionUtils.toBytes(order), 0, buffer, 160, 32);
        System.arraycopy(ConversionUtils.toBytes(cofactor), 0, buffer, 192, 32);
        // Reversing again restores the word byte order the block uses, so a block parsed and
        // rebuilt keeps its optimization bytes.
        byte[] tmp = ConversionUtils.reverseWordBytes(optData);
        System.arraycopy(tmp, 0, buffer, 224, 384);
        return buffer;
    }

    /**
     *
     * @return algo-code
     */
    @Override
    public final int getAlgo() {
        return IntegraParams.Algo.GOST3410_PARAMS.getCode();
    }

    /**
     *
     * @return EllipticCurveDomain representation
     */
    @Override
    protected final Object getValue() {
        // The size is fixed at 8 words.
        return new EllipticCurveDomain(8, prime, coeffA, coeffB, order, baseX, baseY);
    }

}
