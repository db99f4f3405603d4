/*
 * Converts prime-field elliptic curve parameters between a fixed 996-byte record and the
 * IntermediateParamsECDSA value returned by getValue. The parsing constructor reads a, the base
 * point, the prime and the order, and multiplies a and the point by the inverse of 2^R mod p to
 * remove the record's scaling. It then recomputes b from the point. toEPF multiplies a and the
 * point by 2^R mod p again before writing them. Both constructors fill a 384-byte table of twelve
 * 32-byte blocks, which toEPF spreads over 64-byte slots.
 */
package com.melrinia.security.sctools.utils.converter;

import com.melrinia.security.core.BigInt;
import com.melrinia.security.core.ECDSAParams;
import com.melrinia.security.core.GFp;
import com.melrinia.security.core.Utils;

import java.math.BigInteger;

/**
 * Record layout: word count at 0, a at 4, x at 36, y at 100, prime at 164, order at 196, then
 * twelve 64-byte table slots from 228 to 996; each value uses the first 4*wordCount bytes of its
 * slot.
 */
public final class IntegraRUParamsECDSA extends ParamsECDSA implements IntegraParams {
    
    /**
     * A one-cell array, so that ConversionUtils.toBytes can write it as the record's first four
     * bytes.
     */
    private int[] wordCount; // 4 bytes per word cell
    /**
     * Twelve blocks at a 32-byte stride, 384 bytes in all.
     */
    private byte[] precomputedPoints;
    private int[] curveA;
    private int[] pointX;
    private int[] pointY;
    private int[] prime;
    private int[] curveB;
    private int[] order;
    
    public IntegraRUParamsECDSA(byte[] data, int algo) {
        
        if (algo != Algo.ECDSA_PARAMS.getCode()) 
            throw new IllegalArgumentException("illegal algorithm code");
        if (data.length != 996)
            throw new IllegalArgumentException("incorrect params size");
        
        // parsing word count
        byte[] wordCountData = new byte[4];
        System.arraycopy(data, 0, wordCountData, 0, wordCountData.length);
        // Only wordCount[0] is used, and it sizes every value that follows; eight words give 32
        // bytes per value.
        wordCount = ConversionUtils.toIntArray(wordCountData);
        
        precomputedPoints = new byte[384];
        
        // parsing int array
        byte[] valueData = new byte[4 * wordCount[0]];
        System.arraycopy(data, 4, valueData, 0, valueData.length);
        curveA = ConversionUtils.toIntArray(valueData);
        System.arraycopy(data, 36, valueData, 0, valueData.length);
        pointX = ConversionUtils.toIntArray(valueData);
        System.arraycopy(data, 100, valueData, 0, valueData.length);
        pointY = ConversionUtils.toIntArray(valueData);
        System.arraycopy(data, 164, valueData, 0, valueData.length);
        prime = ConversionUtils.toIntArray(valueData);
        System.arraycopy(data, 196, valueData, 0, valueData.length);
        order = ConversionUtils.toIntArray(valueData);
        
        // setup auxiliary position pointer
        int ofs = 228;
        
        int ptr = 0;
        for (int i = 0; i < 12; i++) {
            // Each pass copies 4*wordCount bytes from one 64-byte slot of the word-reversed record
            // into the next 32-byte block; pass 2 reads from 356 and writes at 64.
            byte[] jsData = ConversionUtils.reverseWordBytes(data);
            System.arraycopy(jsData, ofs, precomputedPoints, ptr, 4 * wordCount[0]);
            ofs += 64;
            ptr += 32;
        }
        
        // Сonvert values ‘x’,’y’ and ‘Q’ to usual view
        int[] reducer = pow2Modulo(prime);
        // u is the inverse of 2^R mod p, so multiplying by it cancels the factor that toEPF
        // applies.
        GFp primeField = new GFp(prime, 0);
        int[] u = new int[prime.length];
        primeField.invert(reducer, u);
        
        curveA = mulModPrimeAlt(prime, u, curveA);
        pointX = mulModPrimeAlt(prime, u, pointX);
        pointY = mulModPrimeAlt(prime, u, pointY);
        
        // Сalculate the curve coefficient from the base point
        int[] weierstrauss = pointY;
        int[] x = pointX;
        int[] p = prime;
        // This local shadows the field and counts the words of the prime.
        int wordCount = p.length;
        primeField = new GFp(p, 0);
        int[] result = new int[wordCount];
        int[] e = new int[wordCount];
        int[] f = new int[wordCount];
        int[] y = new int[wordCount];
        int[] a = new int[wordCount];
        
        y[wordCount - 1] = 3;  // y = 3
        
        primeField.square(x, f);  // f = x^2
        primeField.square(weierstrauss, e); // e = y^2
        primeField.subtract(y, f, a); // a = 3 - x^2
        primeField.multiply(x, a, a); // a = x(3 - x^2)
        primeField.add(e, a, result); // result = x(3 - x^2) + y^2
        // b = y^2 + 3x - x^3, from y^2 = x^3 + a*x + b with a = -3.
        curveB = result;
        
    }
    
    /**
     * Builds the fields from the IntermediateParamsECDSA returned by paramsECDSA.getValue and
     * keeps a, b and the point unscaled, since toEPF applies the 2^R factor. The curve is also
     * handed to ECDSAParams to obtain the table.
     */
    public IntegraRUParamsECDSA(ParamsECDSA paramsECDSA) {
        
        IntermediateParamsECDSA intermediate = (IntermediateParamsECDSA)paramsECDSA.getValue();
        
        // parsing word count
        wordCount = new int[1];
        wordCount[0] = intermediate.getWordCount();
        
        int len = 4 * wordCount[0];
        precomputedPoints = new byte[384];
        
        curveA = intermediate.getACoefficient().clone();
        curveB = intermediate.getBCoefficient().clone();
        prime = intermediate.getPrime().clone();
        order = intermediate.getOrder().clone();
        pointX = intermediate.getBaseX().clone();
        pointY = intermediate.getBaseY().clone();
        
        byte[] aByte = new byte[len];
        byte[] bByte = new byte[len];
        byte[] primeByte = new byte[len];
        byte[] orderByte = new byte[len];
        byte[] pointXByte = new byte[len];
        byte[] pointYByte = new byte[len];
        
        // Each value becomes a len-byte buffer for ECDSAParams.getParams, which also receives the
        // word count.
        Utils.toByteArray(curveA, aByte);
        Utils.toByteArray(curveB, bByte);
        Utils.toByteArray(prime, primeByte);
        Utils.toByteArray(order, orderByte);
        Utils.toByteArray(pointX, pointXByte);
        Utils.toByteArray(pointY, pointYByte);

        ECDSAParams coreRef = ECDSAParams.getParams(primeByte, aByte, bByte, 
                orderByte, pointXByte, pointYByte, wordCount[0]);
        
        coreRef.setOptLevel(2);
        byte[] data = coreRef.getOptData(128);
        
        int diff = len % 16;
        // Blocks are placed at a stride of len + len%16: eight words give len 32 and a stride of
        // 32, while five words give len 20 and a stride of 24.
        diff += len;
        
        for (int i = 0; i < 12; i++)
            System.arraycopy(data, len * i, precomputedPoints, diff * i, len);
        
    }

    @Override
    public final byte[] toEPF() {
        
        int len = 4 * wordCount[0]; // adjusted 4 bytes per word

        byte[] result = new byte[996];

        // Сonvert values ‘x’,’y’ and ‘Q’ back to Integra view
        int[] reducer = pow2Modulo(prime);
        // The same 2^R mod p is applied to a and the point; the prime and order are written
        // without it.
        int[] a = mulModPrime(prime, reducer, curveA);
        int[] px = mulModPrime(prime, reducer, pointX);
        int[] py = mulModPrime(prime, reducer, pointY);

        // preparing data
        System.arraycopy(ConversionUtils.toBytes(wordCount), 0, result, 0, 4);  // adjusted 4 bytes per word
        System.arraycopy(ConversionUtils.toBytes(a), 0, result, 4, len);
        System.arraycopy(ConversionUtils.toBytes(px), 0, result, 36, len);
        System.arraycopy(ConversionUtils.toBytes(py), 0, result, 100, len);
        System.arraycopy(ConversionUtils.toBytes(prime), 0, result, 164, len);
        System.arraycopy(ConversionUtils.toBytes(order), 0, result, 196, len);

        // setup auxiliary position pointer
        int ofs = 228;

        int ptr = 0;
        for (int i = 0; i < 12; i++) {
            // Each pass word-reverses the whole table and copies one 32-byte block into the next
            // 64-byte slot, so the second half of every slot stays zero.
            System.arraycopy(ConversionUtils.reverseWordBytes(precomputedPoints), ptr, result, ofs, 32);
            ofs += 64;
            ptr += 32;
        }

        return result;

    }

    @Override
    public final int getAlgo() {
        return Algo.ECDSA_PARAMS.getCode();
    }
    
    /**
     * Computes val*u mod p with BigInteger. Each word array is written into a buffer of
     * prime.length words, turned into hex and parsed in base 16, and the result is read back into
     * prime.length words.
     */
    private static int[] mulModPrime(int[] prime, int[] u, int[] val) {
        byte[] wrd = new byte[prime.length << 2]; // all arrays with word cell multipied by 4
        Utils.toByteArray(prime, wrd);
        BigInteger primeBI = new BigInteger(ConversionUtils.toHexSpaced(wrd, false), 16); // must be non-negative
        Utils.toByteArray(u, wrd);
        BigInteger multiplier = new BigInteger(ConversionUtils.toHexSpaced(wrd, false), 16); // must be non-negative
        Utils.toByteArray(val, wrd);
        BigInteger realVal = new BigInteger(ConversionUtils.toHexSpaced(wrd, false), 16); // must be non-negative
        BigInteger result = realVal.multiply(multiplier).mod(primeBI); // multistep with mod reducer execution
        byte[] resultByte = result.toByteArray();
        int[] res = new int[prime.length];
        Utils.fromByteArray(resultByte, res);
        return res;
    }
    
    /**
     * Same computation as mulModPrime; the parsing constructor calls it with the inverse factor u.
     */
    private static int[] mulModPrimeAlt(int[] prime, int[] u, int[] val) {
        byte[] wrd = new byte[prime.length << 2]; // all arrays with word cell multipied by 4
        Utils.toByteArray(prime, wrd);
        BigInteger primeBI = new BigInteger(ConversionUtils.toHexSpaced(wrd, false), 16); // must be non-negative
        Utils.toByteArray(u, wrd);
        BigInteger multiplier = new BigInteger(ConversionUtils.toHexSpaced(wrd, false), 16); // must be non-negative
        Utils.toByteArray(val, wrd);
        BigInteger realVal = new BigInteger(ConversionUtils.toHexSpaced(wrd, false), 16); // must be non-negative
        BigInteger result = realVal.multiply(multiplier).mod(primeBI); // multistep with mod reducer execution
        byte[] resultByte = result.toByteArray();
        int[] res = new int[prime.length];
        Utils.fromByteArray(resultByte, res);
        return res;
    }

    // 2^(128 * ceil(bitLength / 128)) reduced modulo the prime
    private static int[] pow2Modulo(int[] prime) {
        // R is the prime's bit length rounded up to a multiple of 128: 256 for a 256-bit prime and
        // 384 for a 257-bit one. A one in the last cell of a double-length buffer is shifted left
        // R bits and reduced mod p.
        GFp pf = new GFp(prime, 0);
        int[] z = new int[prime.length << 1];
        int[] reducer = new int[prime.length << 1];
        reducer[reducer.length - 1] = 1;
        int polyLength = BigInt.bitLength(prime);
        int reducerPosition = (polyLength % 128 == 0 ? polyLength / 128 : polyLength / 128 + 1) * 128;
        BigInt.shiftLeft(reducer, reducerPosition, z);
        int[] reduced = new int[prime.length];
        pf.reduce(z, reduced);
        reducer = reduced;
        return reducer;
    }

    @Override
    protected final Object getValue() {
        // Passes the word count, the prime, b, the order and the unscaled base point; curveA and
        // the table are not included.
        return new IntermediateParamsECDSA(wordCount[0], prime, curveB, order, pointX, pointY);
    }
    
}
