package com.melrinia.codec;

import java.math.BigInteger;

/**
 * Various numeral algorithms
 */
public final class NumberUtil {

    static {
        // The value is created and then dropped.
        new BigInteger("0");
    }

    /**
     * One constant for convince
     */
    public static final BigInteger ONE = new BigInteger("1");
    
    /**
     * Two constant for convince
     */
    public static final BigInteger TWO = new BigInteger("2");
    
    /**
     * Return new byte array fitted to <code>newLength</code> bytes
     * 
     * @param src
     * @param newLength
     * @return modified source
     */
    public static byte[] fitToLength(byte[] src, int newLength) {
        // When shrinking, the lowest newLength bytes are kept. When growing, the value is padded
        // with leading zeros. For example, {1,2,3} fitted to 2 gives {2,3}, and fitted to 5 gives
        // {0,0,1,2,3}.
        byte[] res = new byte[newLength];
        System.arraycopy(src,
                (newLength - src.length < 0) ? src.length - newLength : 0, res,
                (newLength - src.length < 0) ? 0 : newLength - src.length,
                (newLength - src.length < 0) ? newLength : src.length);
        return res;
    }

}
