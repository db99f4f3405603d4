/*
 * Converts ECDSA curve parameters between a 996-byte binary block and int-word arrays. The block
 * holds a 4-byte word count, then a at offset 4, base x at 36, base y at 100, prime at 164 and
 * order at 196, then twelve 64-byte slots from offset 228 that each carry 32 bytes of optimization
 * data. The block has no b: the byte-array constructor strips the R factor from a and the base
 * point, then derives b from the point. The source constructor and getValue pass plain values
 * through IntermediateParamsECDSA, which derives a itself as prime - 3, and toEPF multiplies them
 * by R again.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.ECDSAParams;
import com.melrinia.security.core.GFp;
import com.melrinia.security.core.Utils;

/**
 * Representation of elliptic curve parameters for
 * ECDSA algo in the Integra format.
 */

public final class IntegraUAParamsECDSA extends ParamsECDSA implements IntegraParams {

    private int[] wordCount;
    private int[] curveA;
    private int[] curveB;
    private int[] prime;
    private int[] order;
    private int[] baseX;
    private int[] baseY;
    private byte[] optData;

    /**
     * Create representation from binary block, stored in
     * accordance to the Integra standard
     * params.
     * @param params - elliptic curve parameters for ECDSA algo
     * @param algo - algorithm code
     * @exception java.lang.IllegalArgumentException
     */
    public IntegraUAParamsECDSA(byte[] params, int algo) {
        if (algo != IntegraParams.Algo.ECDSA_PARAMS.getCode()) {
            throw new IllegalArgumentException("illegal algorithm code");
        }
        // 996 = 228 + 12 * 64; the optData buffer of 384 bytes is 12 values of 32 bytes.
        if (params.length != 996) {
            throw new IllegalArgumentException("incorrect params size");
        }
        byte[] wordByteCount = new byte[4];
        System.arraycopy(params, 0, wordByteCount, 0, 4);
        wordCount = ConversionUtils.toIntArray(wordByteCount);
        byte[] baseElemArray = new byte[(wordCount[0] << 2)];
        optData = new byte[384];
        int offset = 4;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        curveA = ConversionUtils.toIntArray(baseElemArray);
        offset += 32;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        baseX = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        baseY = ConversionUtils.toIntArray(baseElemArray);
        offset += 64;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        prime = ConversionUtils.toIntArray(baseElemArray);
        offset += 32;
        System.arraycopy(params, offset, baseElemArray, 0, (wordCount[0] << 2));
        order = ConversionUtils.toIntArray(baseElemArray);
        offset += 32;
        int optDataBlocksCount = 12;
        int inOffset = offset;
        int outOffset = 0;
        for (int i = 0; i < optDataBlocksCount; i++) {
            // The whole block is word-byte-reversed, then twelve values are copied out of 64-byte
            // slots into consecutive 32-byte slots.
            byte[] tmp = ConversionUtils.reverseWordBytes(params);
            System.arraycopy(tmp, inOffset, optData, outOffset, (wordCount[0] << 2));
            inOffset += 64;
            outOffset += 32;
        }
        // Stored values carry a factor R = 2^(128 * ceil(bits / 128)) (mod prime);
        // multiplying by R^-1 (mod prime) removes it
        int[] redPrime = pow2Modulo(prime);
        // R is inverted in the field of prime, and each stored value is multiplied by that
        // inverse.
        GFp field = new GFp(prime, 0);
        int[] invRedPrime = new int[prime.length];
        field.invert(redPrime, invRedPrime);
        curveA = multiplyModuloAlt(prime, invRedPrime, curveA);
        baseX = multiplyModuloAlt(prime, invRedPrime, baseX);
        baseY = multiplyModuloAlt(prime, invRedPrime, baseY);
        // b = y^2 - x^3 + 3x, computed from the base point
        int length = prime.length;
        GFp curveField = new GFp(prime, 0);
        int[] b = new int[length];
        int[] ySquare = new int[length];
        int[] xSquare = new int[length];
        int[] three = new int[length];
        int[] diff = new int[length];
        // The constant 3 goes in the last word, the same place pow2Modulo puts its 1 and
        // IntermediateParamsECDSA puts its 3.
        three[length - 1] = 3;
        curveField.square(baseX, xSquare);
        curveField.square(baseY, ySquare);
        // diff = 3 - x^2, then x * (3 - x^2) = 3x - x^3, and adding y^2 gives b.
        curveField.subtract(three, xSquare, diff);
        curveField.multiply(baseX, diff, diff);
        curveField.add(ySquare, diff, b);
        curveB = b;
    }

    /**
     * The values kept here come plain from the intermediate form, with no R factor. a is the
     * intermediate's prime - 3.
     */
    public IntegraUAParamsECDSA(ParamsECDSA source) {
        IntermediateParamsECDSA domain = (IntermediateParamsECDSA) source.getValue();
        wordCount = new int[1]; wordCount[0] = domain.getWordCount();
        int offset = (wordCount[0] << 2);
        optData = new byte[384];
        curveA = domain.getACoefficient().clone(); curveB = domain.getBCoefficient().clone(); prime = domain.getPrime().clone();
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
        ECDSAParams params = ECDSAParams.getParams(p, a, b, q, r, s, wordCount[0]);
        params.setOptLevel(2);
        byte[] data = params.getOptData(128);
        // Each value's stride is rounded by offset % 16; with 8 words, offset is 32 and the stride
        // is 32, so the twelve values fill exactly 384 bytes.
        int size = (offset + offset % 16);
        for (int i = 0; i < 12; i++) {
            System.arraycopy(data, offset * i, optData, size * i, offset);
        }
    }

    /**
     *
     * @return byte-array
     */
    @Override
    public final byte[] toEPF() {
        // a and the base point get the R factor back before they are written. b is not written,
        // and the parsing constructor derives it again from the point.
        int offset = (wordCount[0] << 2);
        byte[] buffer = new byte[996];
        int[] redPrime = pow2Modulo(prime);
        int[] a = multiplyModulo(prime, redPrime, curveA);
        int[] px = multiplyModulo(prime, redPrime, baseX);
        int[] py = multiplyModulo(prime, redPrime, baseY);
        System.arraycopy(ConversionUtils.toBytes(wordCount), 0, buffer, 0, 4);
        System.arraycopy(ConversionUtils.toBytes(a), 0, buffer, 4, offset);
        System.arraycopy(ConversionUtils.toBytes(px), 0, buffer, 36, offset);
        System.arraycopy(ConversionUtils.toBytes(py), 0, buffer, 100, offset);
        System.arraycopy(ConversionUtils.toBytes(prime), 0, buffer, 164, offset);
        System.arraycopy(ConversionUtils.toBytes(order), 0, buffer, 196, offset);
        int optDataBlocksCount = 12;
        int inOffset = 0;
        int outOffset = 228;
        for (int i = 0; i < optDataBlocksCount; i++) {
            // The word reversal matches the one on parse. Each slot receives exactly 32 bytes
            // whatever the word count.
            byte[] tmp = ConversionUtils.reverseWordBytes(optData);
            System.arraycopy(tmp, inOffset, buffer, outOffset, 32);
            inOffset += 32;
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
        return IntegraParams.Algo.ECDSA_PARAMS.getCode();
    }

    /**
     * The second argument is multiplied by the third into a double-length product, which is then
     * reduced by the first argument; every call here passes the prime first. multiplyModuloAlt has
     * the same body.
     */
    private static int[] multiplyModulo(int[] value, int[] multiplyBy, int[] modulo) {
        BigInt bi = new BigInt(value.length);
        int[] prod = new int[(value.length << 1)];
        bi.multiply(modulo, multiplyBy, prod);
        int[] result = new int[value.length];
        bi.divide(prod, value, null, result);
        return result;
    }

    private static int[] multiplyModuloAlt(int[] value, int[] multiplyBy, int[] modulo) {
        BigInt bi = new BigInt(value.length);
        int[] prod = new int[(value.length << 1)];
        bi.multiply(modulo, multiplyBy, prod);
        int[] result = new int[value.length];
        bi.divide(prod, value, null, result);
        return result;
    }

    /**
     * Computes R = 2^(128k) mod value, where k is the bit length rounded up to a multiple of 128.
     * For example, a 256-bit prime gives k = 2 and R = 2^256 mod p, and a 257-bit prime gives
     * 2^384. The shift works in a double-length array so that 2^(128k) fits before it is reduced
     * to value.length words.
     */
    private static int[] pow2Modulo(int[] value) {
        GFp field = new GFp(value, 0);
        int[] temporary = new int[(value.length << 1)];
        int[] result = new int[(value.length << 1)];
        result[result.length - 1] = 1;
        int logValue = BigInt.bitLength(value);
        logValue = (((logValue % 128) == 0) ? (logValue/128) : ((logValue/128) + 1));
        BigInt.shiftLeft(result, (128 * logValue),  temporary);
        result = new int[value.length];
        field.reduce(temporary, result);
        return result;
    }

    /**
     *
     * @return IntermediateParamsECDSA representation
     */
    @Override
    protected final Object getValue() {
        // curveA is not passed on, because the intermediate form sets a = prime - 3 itself.
        return new IntermediateParamsECDSA(wordCount[0], prime, curveB, order, baseX, baseY);
    }

}
