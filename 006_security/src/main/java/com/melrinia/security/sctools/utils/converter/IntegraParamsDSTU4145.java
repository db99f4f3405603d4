/*
 * Converts DSTU 4145 binary-field curve parameters between a fixed 1176-byte record and the
 * GostCurveParams value used elsewhere. One constructor parses the record, then byte-swaps each
 * 64-byte field with ConversionUtils.reverseWordBytes and rotates it by wordCount<<2. toEPF writes
 * the fields back at the same offsets and applies the in-place swap and rotateLeft. The other
 * constructor builds every field from a GostCurveParams and scales the base point and the six
 * precomputed points by x^R mod f. getValue removes that scaling with the inverse factor when it
 * rebuilds GostCurveParams. The GF2m helpers below all take the field polynomial as an exponent
 * list whose first entry is the degree m.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.GF2m;
import com.melrinia.security.cipher.LongArrayBits;
import com.melrinia.security.core.Utils;

/**
 * Record layout: m at 0, polynomial at 4, wordCount at 68, a at 69, b at 72, x at 136, y at 200,
 * order at 264, cofactor at 328, the nine bits of m-1 at 332, six 128-byte points at 344, and
 * sqrtParam at 1112, ending at 1176; bytes 70-71 and 341-343 are never read or written.
 */
public final class IntegraParamsDSTU4145 extends CachedValueSource implements IntegraParams {

    private int fieldSize; // field degree m
    
    /**
     * Exponent e of the polynomial is bit e%8 of byte 63 - e/8, as the second constructor sets it.
     */
    private byte[] polynomialBits; // 64 bytes
    /**
     * Equals ceil(m/32), and the rotations shift by wordCount<<2, four bytes per word; for m = 163
     * it is 6.
     */
    private int wordCount; // count of 32-bit words
    private byte curveParamA;
    
    private byte[] curveParamB; // 64 bytes
    
    private byte[] basePointX;  // 64 bytes
    private byte[] basePointY;  // 64 bytes
    
    private byte[] order; // 64 bytes
    
    private int cofactor;
    
    /**
     * Nine 0/1 bytes, least significant bit first, so m-1 must fit in nine bits.
     */
    private byte[] degreeMinusOneBits; // bits of (m - 1)
    
    private byte[][] precomputedPoints;	// 6 points, X and Y of 64 bytes each
    /**
     * Square of the scaling factor x^R mod f, kept in the same 64-byte form as the points.
     */
    private byte[] sqrtParam; // 64 bytes
    
    public IntegraParamsDSTU4145(byte[] data, int algo) {
        
        polynomialBits = new byte[64];
        curveParamB = new byte[64];
        basePointX = new byte[64];
        basePointY = new byte[64];
        order = new byte[64];
        
        degreeMinusOneBits = new byte[9];
        
        precomputedPoints = new byte[6][2 * 64];
        
        sqrtParam = new byte[64];
        
        // checking input data
        if (algo != Algo.DSTU4145_PARAMS.getCode())
            throw new IllegalArgumentException("illegal algorithm code");
        if (data.length != 1176)
            throw new IllegalArgumentException("incorrect params size");
        
        // Parsing
        fieldSize = Utils.byte2int(data, 0);
        
        System.arraycopy(data, 4, polynomialBits, 0, polynomialBits.length);
        
        wordCount = data[68];
        curveParamA = data[69];
        
        System.arraycopy(data, 72, curveParamB, 0, curveParamB.length);
        
        System.arraycopy(data, 136, basePointX, 0, basePointX.length);
        System.arraycopy(data, 136 + basePointX.length, basePointY, 0, basePointY.length);
        
        System.arraycopy(data, 264, order, 0, order.length);
        
        cofactor = Utils.byte2int(data, 328);
        
        System.arraycopy(data, 332, degreeMinusOneBits, 0, degreeMinusOneBits.length);
        for (int i = 0; i < 6; i++) {
            // Point i starts at 344 + 128*i; for i = 5 that is 984, and its 128 bytes end at 1112,
            // where sqrtParam begins.
            System.arraycopy(data, 344 + i * 64 * 2 , precomputedPoints[i], 0, 64 * 2);
        }
        System.arraycopy(data, 1112, sqrtParam, 0, sqrtParam.length);
        
        // *** byteswap data ***
        polynomialBits = ConversionUtils.reverseWordBytes(polynomialBits);
        curveParamB = ConversionUtils.reverseWordBytes(curveParamB);
        basePointX = ConversionUtils.reverseWordBytes(basePointX);
        basePointY = ConversionUtils.reverseWordBytes(basePointY);
        order = ConversionUtils.reverseWordBytes(order);
        // Each point row is swapped as one 128-byte array, covering X and Y together.
        for (int i = 0; i < 6; i++) precomputedPoints[i] = ConversionUtils.reverseWordBytes(precomputedPoints[i]);
        sqrtParam = ConversionUtils.reverseWordBytes(sqrtParam);
        
        // *** Addressing data ***
        ConversionUtils.rotateRight(polynomialBits, 64, 0, wordCount<<2);
        ConversionUtils.rotateRight(curveParamB,    64, 0, wordCount<<2);
        ConversionUtils.rotateRight(basePointX,     64, 0, wordCount<<2);
        ConversionUtils.rotateRight(basePointY,     64, 0, wordCount<<2);
        ConversionUtils.rotateRight(order,          64, 0, wordCount<<2);
        for (int i = 0; i < 6; i++) {
            ConversionUtils.rotateRight(precomputedPoints[i], 64, 0, wordCount<<2);
            // Y starts at byte 64 of the row, so it gets its own rotation over its own 64-byte
            // window.
            ConversionUtils.rotateRight(precomputedPoints[i], 64, 64, wordCount<<2);
        }
        ConversionUtils.rotateRight(sqrtParam,      64, 0, wordCount<<2);
    
    }
    
    /**
     * Builds every record field from the GostCurveParams returned by the intermediate's getValue.
     * b and the order are stored unscaled, while the base point, the six precomputed points and
     * sqrtParam carry the x^R mod f factor that getValue later removes.
     */
    public IntegraParamsDSTU4145(CachedValueSource intermediate) {
        
        polynomialBits = new byte[64];
        curveParamB = new byte[64];
        basePointX = new byte[64];
        basePointY = new byte[64];
        order = new byte[64];

        degreeMinusOneBits = new byte[9];

        precomputedPoints = new byte[6][2 * 64];
        
        sqrtParam = new byte[64];
        
        GostCurveParams intermediateCore = (GostCurveParams)intermediate.getValue();
        
        // setup polynomial
        int[] poly = intermediateCore.getParams();
        // Takes the first exponent as the degree m, which relies on the list being highest first,
        // as getValue also produces it.
        fieldSize = poly[0];
        byte[] polyBits = new byte[64]; 
        for (int bit : poly) {
            // For {163, 7, 6, 3, 0}, exponent 163 sets bit 3 of byte 43 and exponent 0 sets bit 0
            // of byte 63.
            polyBits[polyBits.length - 1 - (bit >> 3)] |= 1 << (bit & 0x7);
        }
        polynomialBits = polyBits;
        
        // setup wordCount
        wordCount = (fieldSize + 31) / 32;
        
        // setup curve coefficient a
        curveParamA = intermediateCore.getCurveA();
        
        // setup degree minus one data
        int m = fieldSize;
        // Nine bits hold values up to 511, so m = 512 is the largest degree accepted.
        if (m > 512) throw new IllegalStateException("cannot calculate bit representation for (m - 1), m is too big");
        --m;
        byte[] ev = new byte[9];
        // m = 163 gives m-1 = 162 = 128+32+2, so ev[1], ev[5] and ev[7] are 1 and the other six
        // are 0.
        ev[0] = (byte)((m & 0x1) != 0 ? 1 : 0);
        ev[1] = (byte)((m & 0x2) != 0 ? 1 : 0);
        ev[2] = (byte)((m & 0x4) != 0 ? 1 : 0);
        ev[3] = (byte)((m & 0x8) != 0 ? 1 : 0);
        ev[4] = (byte)((m & 0x10) != 0 ? 1 : 0);
        ev[5] = (byte)((m & 0x20) != 0 ? 1 : 0);
        ev[6] = (byte)((m & 0x40) != 0 ? 1 : 0);
        ev[7] = (byte)((m & 0x80) != 0 ? 1 : 0);
        ev[8] = (byte)((m & 0x100) != 0 ? 1 : 0);
        degreeMinusOneBits = ev;
        
        // setup two first parameters
        int bytesLen = (fieldSize + 7) / 8;
        // The values are right-aligned in the 64-byte slot.
        System.arraycopy(intermediateCore.getCurveB(), 0, curveParamB, 64 - bytesLen, bytesLen);
        // With m = 163, bytesLen is 21, so b and the order fill bytes 43 to 63 of their slots.
        System.arraycopy(intermediateCore.getOrder(), 0, order, 64 - bytesLen, bytesLen);
        
        // setup DSTU4145ECParams and the field multiplier
        DSTU4145ECParams intermediateECParams = DSTU4145ECParams.getParams(poly, curveParamA, 
                curveParamB, order, intermediateCore.getBaseX(), intermediateCore.getBaseY());
        // R is m rounded up to a multiple of 128 (256 for m = 163), and every point stored below
        // is multiplied by this factor.
        long[] conversionFactor = xPowerModulus(poly);
        
        // setup cofactor
        int[] cof = intermediateECParams.getCofactor();
        // Only the last cofactor word is kept, so the whole cofactor must fit in eight bits.
        if (BigInt.bitLength(cof) > 8) 
            throw new IllegalStateException("Integra cannot store cofactor, it's too big");
        cofactor = cof[cof.length - 1];
        
        // setup precomputed points
        intermediateECParams.setOptLevel(2);
        byte[] precompDataByte = intermediateECParams.getOptData();
        int cs = intermediateECParams.getPx().length;
        for (int i = 0; i < 6; i++) {
            byte[] tempX = new byte[cs];
            byte[] tempY = new byte[cs];
            
            // Pair k starts at 2*k*cs; the loop reads pairs 1 to 6 and leaves pair 0 out.
            System.arraycopy(precompDataByte, ((i + 1) * cs) << 1, tempX, 0, cs);
            System.arraycopy(precompDataByte, (((i + 1) * cs) << 1) + cs, tempY, 0, cs);
            
            // multiply fields
            byte[] newX = multiplyField(poly, conversionFactor, tempX);
            byte[] newY = multiplyField(poly, conversionFactor, tempY);
            
            // multiplyField always returns 64 bytes, so each coordinate exactly fills its half of
            // the row.
            System.arraycopy(newX, 0, precomputedPoints[i], 0, 64);
            System.arraycopy(newY, 0, precomputedPoints[i], 64, 64);
            
        }
        
        // setup base point
        basePointX = multiplyField(poly, conversionFactor, Utils.justifyArray(intermediateECParams.getPx(), 64));
        basePointY = multiplyField(poly, conversionFactor, Utils.justifyArray(intermediateECParams.getPy(), 64));
        
        // setup sqrt params
        GF2m gf2m = new GF2m(poly);
        // sqrtParam is the field square of the same factor, not of its inverse.
        long[] square = new long[gf2m.getN()];
        gf2m.square(xPowerModulus(poly), square);
        sqrtParam = LongArrayBits.toByteArray(square, 64);
    
    }
    
    /**
     * Writes the fields at the class layout offsets, then byte-swaps each 64-byte value in place.
     * It calls rotateLeft on each 64-byte window with the same wordCount<<2 argument that the
     * parsing constructor passed to rotateRight. m, wordCount, a, the cofactor and the m-1 bits
     * are neither swapped nor rotated.
     */
    @Override
    public final byte[] toEPF() {
        
        byte[] result = new byte[1176];
        
        // Assembling
        if (wordCount > 64)
            throw new IllegalStateException("cannot convert to dstu4145ec_params_t, too long elements");
        
        // appending first fields
        Utils.int2byte(fieldSize, result, 0);
        System.arraycopy(polynomialBits, 0, result, 4, polynomialBits.length);
        // Stored in one byte, and the check above keeps it at 64 or below.
        result[68] = (byte)wordCount;
        result[69] = curveParamA;

        // appending middle element
        System.arraycopy(curveParamB, 0, result, 72, curveParamB.length);

        // appending points
        System.arraycopy(basePointX, 0, result, 136, basePointX.length);
        System.arraycopy(basePointY, 0, result, 136 + basePointX.length, basePointY.length);
        
        System.arraycopy(order, 0, result, 264, order.length);
        
        Utils.int2byte(cofactor, result, 328);
        
        System.arraycopy(degreeMinusOneBits, 0, result, 332, degreeMinusOneBits.length);
        for (int i = 0; i < 6; i++) {
            // i << 6 << 1 is i * 128, the same point offsets the parser uses.
            System.arraycopy(precomputedPoints[i], 0, result, 344 + (i << 6 << 1), 64 * 2);
        }
        
        System.arraycopy(sqrtParam, 0, result, 1112, sqrtParam.length);
        
        // byteswap values
        ConversionUtils.reverseWordBytesInPlace(result, 4, polynomialBits.length);
        ConversionUtils.reverseWordBytesInPlace(result, 72, curveParamB.length);
        // X and Y are adjacent, so one swap covers 128 bytes from 136, while the rotations below
        // still treat them as two windows, at 136 and 200.
        ConversionUtils.reverseWordBytesInPlace(result, 136, basePointX.length + basePointY.length);
        ConversionUtils.reverseWordBytesInPlace(result, 264, order.length);
        for (int i = 0; i < 6; i++) {
            ConversionUtils.reverseWordBytesInPlace(result, 344 + (i << 6 << 1), 64*2);
        }
        ConversionUtils.reverseWordBytesInPlace(result, 1112, sqrtParam.length);
        
        // strip addressing
        ConversionUtils.rotateLeft(result, 64, 4, wordCount<<2);
        ConversionUtils.rotateLeft(result, 64, 72, wordCount<<2);
        ConversionUtils.rotateLeft(result, 64, 136, wordCount<<2);
        ConversionUtils.rotateLeft(result, 64, 200, wordCount<<2);
        ConversionUtils.rotateLeft(result, 64, 264, wordCount<<2);
        for (int i = 0; i < 6; i++) {
            ConversionUtils.rotateLeft(result, 64, 344 + (i << 6 << 1), wordCount<<2);
            ConversionUtils.rotateLeft(result, 64, 344 + (i << 6 << 1) + 64, wordCount<<2);
        }
        ConversionUtils.rotateLeft(result, 64, 1112, wordCount<<2);
        
        return result;
        
    }

    @Override
    public final int getAlgo() {
        return Algo.DSTU4145_PARAMS.getCode();
    }
    
    /**
     * Multiplies one field element given as bytes by multiplier in the field defined by the
     * exponent list and returns the product as 64 bytes; it builds a new GF2m on every call.
     */
    private static byte[] multiplyField(int[] field, long[] multiplier, byte[] value) {
        GF2m gf2m = new GF2m(field);
        long[] vl = LongArrayBits.fromBytes(value, gf2m.getN());
        long[] product = new long[gf2m.getN()];
        gf2m.multiply(vl, multiplier, product);
        return LongArrayBits.toByteArray(product, 64);
    }
    
    /**
     * Same steps as multiplyField; getValue calls it with the inverse factor to remove the point
     * scaling.
     */
    private static byte[] multiplyFieldAlt(int[] field, long[] multiplier, byte[] value) {
        GF2m gf2m = new GF2m(field);
        long[] vl = LongArrayBits.fromBytes(value, gf2m.getN());
        long[] product = new long[gf2m.getN()];
        gf2m.multiply(vl, multiplier, product);
        return LongArrayBits.toByteArray(product, 64);
    }
    
    // x^(128 * ceil(m / 128)) reduced by the field polynomial
    private static long[] xPowerModulus(int[] field) {
        // The power is 256 for m = 163 and for m = 256, and 384 for m = 257. A one in the last
        // cell of a double-length buffer is shifted left by that many bits, then reduced by the
        // field polynomial.
        GF2m gf2m = new GF2m(field);
        long[] multiplier = new long[gf2m.getN() << 1];
        long[] modulus = new long[gf2m.getN() << 1];
        modulus[modulus.length - 1] = 1;
        int reducerPosition = (field[0] % 128 == 0 ? field[0] / 128 
                : field[0] / 128 + 1) * 128;
        LongArrayBits.shiftLeftInto(modulus, reducerPosition, multiplier);
        long[] reduced = new long[gf2m.getN()];
        gf2m.reducePoly(multiplier, reduced);
        return reduced;
    }

    /**
     * Recovers the exponent list from polynomialBits and removes the scaling from the base point.
     * It then keeps only the last (m+7)/8 bytes of b, the order and the point.
     */
    @Override
    protected final Object getValue() {
        
        // Setup polynomial array & coding it into value source structure
        byte[] polynoms = polynomialBits;
        
        int[] pow = new int[512];
        int[] bits = ConversionUtils.toIntArray(ConversionUtils.reverseWordBytes(polynoms));
        int count = 0;
        while (true) {
            int p = BigInt.bitLength(bits);
            // Each pass records the top set bit and clears it: x^163+x^7+x^6+x^3+1 gives bit
            // lengths 164, 8, 7, 4 and 1, so field becomes {163, 7, 6, 3, 0}. The loop ends right
            // after recording the constant term.
            pow[count++] = p - 1;
            BigInt.truncate(bits, p - 1);
            if (p <= 1) break;
        }
        int[] field = new int[count];
        System.arraycopy(pow, 0, field, 0, count);
        
        // Precompute reverse data
        long[] multiplier = xPowerModulus(field);

        // Initialize polynomial local field
        GF2m gf2m = new GF2m(field);
        long[] inversedV = new long[gf2m.getN()];
        // Multiplying by the inverse undoes the multiplication by x^R mod f done in the second
        // constructor.
        gf2m.invert(multiplier, inversedV);
        multiplier = inversedV;
        
        // Setup base point
        byte[] px = multiplyFieldAlt(field, multiplier, basePointX);
        byte[] py = multiplyFieldAlt(field, multiplier, basePointY);
        
        // Setup curve elements (b and n)
        int elementLen = (fieldSize + 7) / 8;
        byte[] elementB = new byte[elementLen];
        byte[] elementN = new byte[elementLen];
        byte[] opx = new byte[elementLen];
        byte[] opy = new byte[elementLen];
        // The values sit right-aligned, so with m = 163 bytes 43 to 63 of each slot are taken.
        System.arraycopy(curveParamB, 64 - elementLen, elementB, 0, elementLen);
        System.arraycopy(order, 64 - elementLen, elementN, 0, elementLen);
        System.arraycopy(px, 64 - elementLen, opx, 0, elementLen);
        System.arraycopy(py, 64 - elementLen, opy, 0, elementLen);
        
        return new GostCurveParams(field, curveParamA, elementB, elementN, opx, opy);
        
    }

}
