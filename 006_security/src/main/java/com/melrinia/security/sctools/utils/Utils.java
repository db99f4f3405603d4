package com.melrinia.security.sctools.utils;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3411Digest;

public class Utils {

    /**
     * Two upper-case hex digits of the byte, e.g. 0x0A gives "0A".
     */
    public static String byteToString(byte b) {
        String hex = Integer.toHexString(b & 0xFF).toUpperCase();
        return hex.length() == 1 ? "0" + hex : hex;
    }

    /**
     * Each char becomes two bytes, high byte first.
     */
    public static byte[] charsToBytes(char[] arr) {
        byte[] result = new byte[arr.length << 1];
        for (int i = 0; i < arr.length; i++) {
            result[i << 1] = (byte) (arr[i] >>> 8);
            result[(i << 1) + 1] = (byte) arr[i];
        }
        return result;
    }

    /**
     * The first length bytes (0..32) of the GOST 34.11 digest of src, computed with the S-box
     * params and an all-zero start vector.
     */
    public static byte[] getCompressed(byte[] src, int length, GOST28147CipherParams params) {
        if (length > 32) {
            throw new IllegalArgumentException("Error: wrong compressor argument length.");
        }
        GOST3411Digest digest = new GOST3411Digest(params);
        digest.init(new byte[32]);
        digest.update(src, 0, src.length);
        byte[] ret = new byte[length];
        System.arraycopy(digest.doFinal(), 0, ret, 0, length);
        return ret;
    }
}
