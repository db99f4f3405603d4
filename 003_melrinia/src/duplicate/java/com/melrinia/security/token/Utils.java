/*
 * Helpers for tokens: byte arrays to and from big-endian int and long values, hex strings, cp1251
 * strings, and byte-range reversal, plus hash-based compression of data to 8 or 32 bytes through
 * the digest engine from CryptoFactory. Every method is static and independent, so no state is
 * shared and no call order is needed. Two hex formatters differ only in letter case: bytes2hex
 * gives upper case and passes null through, toHex gives lower case.
 */
package com.melrinia.security.token;

import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.DigestEngine;

import java.io.UnsupportedEncodingException;

/**
 * Вспомогательные функции для работы с массивами байтов и строками
 */
public class Utils {

    /**
     * Throwing here stops instances even from subclasses, which must call this constructor.
     */
    protected Utils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Вычисляет хеш от аргумента (с нулевым начальным значением) и
     * возвращает первые size байтов результата
     */
    private static byte[] compress(byte[] arg, int size) {
        // Sizes above 32 are refused before any hashing, since the result is cut from a
        // 32-byte-or-more digest prefix.
        if (size > 32) {
            throw new IllegalArgumentException(
                    "Error: wrong compressor argument length.");
        }

        DigestEngine digest = CryptoFactory.getInstance().getDigestEngine();
        // Each call gets a fresh engine and a fresh 32-byte initial value, so no digest state
        // carries between calls.
        digest.init(new byte[32]);
        digest.update(arg);
        byte[] tmp = digest.digest();
        byte[] ret = new byte[size];
        System.arraycopy(tmp, 0, ret, 0, size);
        return ret;
    }

    public static byte[] getCompressed8(final byte[] arg) {
        return compress(arg, 8);
    }

    public static byte[] getCompressed32(final byte[] arg) {
        return compress(arg, 32);
    }

    /**
     * Меняет на обратный порядок count байтов начиная с позиции offset
     */
    public static void swapByteOrder(byte[] buf, int offset, int count) {
        // Swaps pairs moving inward from both ends; the mirror of i is offset + count - 1 - (i -
        // offset). Example: offset 2, count 4 swaps buf[2]↔buf[5] and buf[3]↔buf[4]. With an odd
        // count the middle byte stays put.
        for (int i = offset; i < offset + count / 2; i++) {
            byte tmp = buf[i];
            buf[i] = buf[count + 2 * offset - i - 1];
            buf[count + 2 * offset - i - 1] = tmp;
        }
    }

    private static final int BYTE_MASK = 0xFF;

    public static int getIntValue(byte[] byteValue) {
        if (byteValue.length != 4)
            throw new IllegalStateException("Wrong bytes length");
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            // The mask stops sign extension. Without it, byte 0xFF would become -1 and set all
            // high bits. Example: {0x01,0x02,0x03,0x04} gives 0x01020304.
            ret |= ((byteValue[i] & BYTE_MASK) << 8 * (3 - i));
        }
        return ret;
    }

    public static byte[] getBytesFromInt(int value) {
        byte[] ret = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Inverse of getIntValue: byte 0 takes the top 8 bits and byte 3 the lowest.
            ret[i] = (byte) (value >> 8 * (3 - i));
        }
        return ret;
    }

    private static final long LONG_BYTE_MASK = 0xFF;

    public static long getLongValue(byte[] byteValue) {
        if (byteValue.length != 8)
            throw new IllegalStateException("Wrong bytes length");
        long ret = 0;
        for (int i = 0; i < 8; i++) {
            // Widening to long before the shift is needed, because an int shift count of 56 would
            // wrap modulo 32.
            ret |= ((long) byteValue[i] & LONG_BYTE_MASK) << 8 * (7 - i);
        }
        return ret;
    }

    public static byte[] getBytesFromLong(long value) {
        byte[] ret = new byte[8];
        for (int i = 0; i < 8; i++) {
            ret[i] = (byte) (value >> 8 * (7 - i));
        }
        return ret;
    }

    /**
     * Возвращает байты строки в кодировке cp1251 (или в кодировке по
     * умолчанию, если cp1251 недоступна)
     */
    public static byte[] getBytesFromString(String s) {
        try {
            return s.getBytes("cp1251");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, so the bytes then depend on the JVM's
            // settings.
            return s.getBytes();
        }
    }

    public static String bytes2hex(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuffer sbHex = new StringBuffer(bytes.length << 1);
        for (int cnt = 0; cnt < bytes.length; cnt++) {
            // Masking gives a value from 0 to 255, so toHexString never yields a negative
            // "ffffff.." form. The one-digit case is padded with a leading 0.
            String tmp = Integer.toHexString(bytes[cnt] & 0x000000ff);
            if (tmp.length() == 1)
                sbHex.append('0');
            sbHex.append(tmp);
        }
        return sbHex.toString().toUpperCase();
    }

    /**
     * Читает 8 байтов с позиции n как число в порядке big-endian
     */
    public static long byte2long(byte[] buf, int n) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            // Byte n+7 lands in the lowest 8 bits and byte n in the highest. This matches
            // getLongValue, but reads from an offset.
            long v = buf[n + (7 - i)] & 0xFFL;
            k |= v << (i << 3);
        }
        return k;
    }

    /**
     * Записывает число в 8 байтов с позиции n в порядке big-endian
     */
    public static void long2byte(long k, byte[] buf, int n) {
        buf[n + 7] = (byte) k;
        buf[n + 6] = (byte) (k >> 8);
        buf[n + 5] = (byte) (k >> 16);
        buf[n + 4] = (byte) (k >> 24);
        buf[n + 3] = (byte) (k >> 32);
        buf[n + 2] = (byte) (k >> 40);
        buf[n + 1] = (byte) (k >> 48);
        buf[n] = (byte) (k >> 56);
    }

    public static String toHex(byte[] tmp) {
        StringBuffer str = new StringBuffer();

        String st;
        final int LEN = tmp.length;
        // An empty array skips both steps and yields "".
        if (LEN != 0) {
            st = Integer.toHexString((int)tmp[0] & 0xFF);
            if (st.length() == 1)
                str.append('0');
            str.append(st);
        }
        for (int i = 1; i < LEN; i++) {
            st = Integer.toHexString((int)tmp[i] & 0xFF);
            if (st.length() == 1)
                str.append('0');
            str.append(st);
        }
        return str.toString();
    }

    public static byte[] fromHex(String tmp) {
        // An odd-length string drops its last character. A non-hex pair throws
        // NumberFormatException. "ff" parses to 255, which the cast stores as -1.
        byte[] arr = new byte[tmp.length() / 2];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (byte)Integer.parseInt(
                tmp.substring(i * 2, i * 2 + 2), 16);
        }
        return arr;
    }
}
