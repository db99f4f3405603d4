/*
 * Converts GOST 3410 curve parameters between a 1220-byte binary block and little-endian int-word
 * arrays. The block holds a 4-byte word count, then seven 64-byte slots (a, b, base x, base y,
 * prime, order, cofactor) at offsets 4 + 64k, then twelve 64-byte slots of optimization data from
 * offset 452; each value fills only the first wordCount * 4 bytes of its slot. The block stores a,
 * b and the base point in the field's internal domain: parsing converts them out, and toEPF
 * converts them back in. The second constructor builds the same fields from an EllipticCurveDomain
 * and recomputes the cofactor and optimization data, and getValue turns the fields back into such
 * a domain.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.GFp;
import com.melrinia.security.core.GOST3410ECParams;
import com.melrinia.security.core.GOST3410ECParams2012;
import com.melrinia.security.core.Utils;

/**
 * Representation of elliptic curve parameters for
 * GOST 3410 algo in the Integra format.
 */

public final class IntegraRUParamsGOST3410 extends FixedValueSource implements IntegraParams {

    private int[] wordCount;
    private int[] curveA;
    private int[] curveB;
    private int[] prime;
    private int[] order;
    private int[] baseX;
    private int[] baseY;
    private int[] cofactor;
    private byte[] optData;

    /**
     * Create representation from binary block, stored in
     * accordance to the Integra standard
     * params.
     * @param params - elliptic curve parameters for GOST 3410 algo
     * @param algo - algorithm code
     * @exception java.lang.IllegalArgumentException
     */
    public IntegraRUParamsGOST3410(byte[] params, int algo) {
        if (algo != IntegraParams.Algo.GOST3410_PARAMS.getCode()) {
            throw new IllegalArgumentException("illegal algorithm code");
        }
        // 1220 = 4 + 7 * 64 + 12 * 64.
        if (params.length != 1220) {
            throw new IllegalArgumentException("incorrect params size");
        }
        byte[] wordByteCount = new byte[4];
        System.arraycopy(params, 0, wordByteCount, 0, 4);
        // The word count is read little-endian from the first 4 bytes and sets how many bytes each
        // slot read copies: 8 words read 32 bytes per slot, and 16 words fill all 64.
        wordCount = ConversionUtils.toIntArray(wordByteCount);
        byte[] baseElemArray = new byte[(wordCount[0] << 2)];
        optData = new byte[(wordCount[0] << 2) * 48];
        int offset = 4;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        curveA = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        curveB = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        baseX = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        baseY = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        prime = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        order = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        cofactor = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        // The twelve optimization values sit 64 bytes apart in the block but are packed back to
        // back in optData, wordCount * 4 bytes each.
        int optDataBlocksCount = 12;
        int inOffset = offset;
        int outOffset = 0;
        for (int i = 0; i < optDataBlocksCount; i++) {
            // Each pass reverses the bytes of every 4-byte word of the whole block; 1220 is a
            // multiple of 4, so the call does not throw.
            byte[] tmp = ConversionUtils.reverseWordBytes(params);
            System.arraycopy(tmp, inOffset, optData, outOffset, (wordCount[0] << 2));
            inOffset += 64;
            outOffset += (wordCount[0] << 2);
        }
        // a, b, x and y are converted in place with their own arrays as both input and output.
        // Prime, order and cofactor are kept exactly as read.
        GFp field = new GFp(prime, 1);
        field.fromInternalDomain(curveA, curveA);
        field.fromInternalDomain(curveB, curveB);
        field.fromInternalDomain(baseX, baseX);
        field.fromInternalDomain(baseY, baseY);
    }

    /**
     * The domain's arrays are cloned, then serialized into wordCount * 4 byte buffers. These
     * buffers feed the core parameter class, which supplies the cofactor and the optimization
     * data.
     */
    public IntegraRUParamsGOST3410(FixedValueSource source) {
        EllipticCurveDomain domain = (EllipticCurveDomain) source.getValue();
        wordCount = new int[1]; wordCount[0] = domain.getSize();
        int offset = (wordCount[0] << 2);
        optData = new byte[offset * 12];
        curveA = domain.getCurveA().clone(); curveB = domain.getCurveB().clone(); prime = domain.getModulus().clone();
        order = domain.getOrder().clone(); baseX = domain.getBaseX().clone(); baseY = domain.getBaseY().clone();
        byte[] a = new byte[offset];
        byte[] b = new byte[offset];
        byte[] p = new byte[offset];
        byte[] q = new byte[offset];
        byte[] r = new byte[offset];
        byte[] s = new byte[offset];
        Utils.toByteArray(curveA, a);
        Utils.toByteArray(curveB, b);
        Utils.toByteArray(prime, p);
        Utils.toByteArray(order, q);
        Utils.toByteArray(baseX, r);
        Utils.toByteArray(baseY, s);
        // Sixteen words (512 bits) use the 2012 parameter class; any other size uses
        // GOST3410ECParams with optimization level (2, 1).
        if (wordCount[0] == 16) {
            GOST3410ECParams2012 params = GOST3410ECParams2012.getParams(p, a, b, q, r, s);
            cofactor = params.getCofactor();
            params.setOptLevel(2);
            byte[] data = params.getOptData();
            // The first two values (offset << 1 bytes) of the optimization data are skipped, and
            // the next twelve fill optData, which was sized 12 * offset.
            System.arraycopy(data, (offset << 1), optData, 0, 12 * offset);
        } else {
            GOST3410ECParams params = GOST3410ECParams.getParams(p, a, b, q, r, s);
            cofactor = params.getCofactor();
            params.setOptLevel(2, 1);
            byte[] data = params.getOptData();
            System.arraycopy(data, (offset << 1), optData, 0, 12 * offset);
        }
    }

    /**
     *
     * @return byte-array
     */
    @Override
    public final byte[] toEPF() {
        // This is the inverse of the byte-array constructor. The internal-domain forms are written
        // into new arrays, so the fields themselves keep their plain values. Slot bytes past
        // wordCount * 4 stay zero.
        int offset = (wordCount[0] << 2);
        byte[] buffer = new byte[1220];
        GFp field = new GFp(prime, 1);
        int[] a = new int[wordCount[0]];
        int[] b = new int[wordCount[0]];
        int[] px = new int[wordCount[0]];
        int[] py = new int[wordCount[0]];
        field.toInternalDomain(curveA, a);
        field.toInternalDomain(curveB, b);
        field.toInternalDomain(baseX, px);
        field.toInternalDomain(baseY, py);
        // toBytes of the single-element wordCount gives exactly the 4-byte count header.
        System.arraycopy(ConversionUtils.toBytes(wordCount), 0, buffer, 0, 4);
        System.arraycopy(ConversionUtils.toBytes(a), 0, buffer, 4, offset);
        System.arraycopy(ConversionUtils.toBytes(b), 0, buffer, 68, offset);
        System.arraycopy(ConversionUtils.toBytes(px), 0, buffer, 132, offset);
        System.arraycopy(ConversionUtils.toBytes(py), 0, buffer, 196, offset);
        System.arraycopy(ConversionUtils.toBytes(prime), 0, buffer, 260, offset);
        System.arraycopy(ConversionUtils.toBytes(order), 0, buffer, 324, offset);
        System.arraycopy(ConversionUtils.toBytes(cofactor), 0, buffer, 388, offset);
        int optDataBlocksCount = 12;
        int inOffset = 0;
        int outOffset = 452;
        for (int i = 0; i < optDataBlocksCount; i++) {
            // Reversing the words again undoes the reversal done on parse, so a block parsed and
            // rebuilt keeps its optimization bytes. The values are spread back out to 64-byte
            // slots starting at 452.
            byte[] tmp = ConversionUtils.reverseWordBytes(optData);
            System.arraycopy(tmp, inOffset, buffer, outOffset, (wordCount[0] << 2));
            inOffset += (wordCount[0] << 2);
            outOffset += 64;
        }
        return buffer;
    }

    /**
     *
     * @return algorithm code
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
        // The cofactor and the optimization data are not passed on; a source built from this value
        // recomputes them.
        return new EllipticCurveDomain(wordCount[0], prime, curveA, curveB, order, baseX, baseY);
    }

}
