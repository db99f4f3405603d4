/*
 * Test helpers for GOST crypto checks: fixed byte vectors, conversion between byte arrays and
 * uppercase hex strings, array reversal, wrapping an array as a one-shot ByteSource, and loading
 * crypto engines. getEngines relies on loadEngine, which initialises CryptoFactory with a
 * parameter string before asking for its instance and turns any failure into null. Callers
 * therefore only see engines that loaded.
 */
package com.melrinia.security.gost.test;

import com.melrinia.security.gost.CryptoFactory;

import java.util.Vector;

public final class CryptoTestUtils {

    public static final byte [] ZERO_BLOCK_A = {
        (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
    };

    public static final byte [] ZERO_BLOCK_B = {
        (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
    };

    public static final byte [] ZERO_BLOCK_C = {
        (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
    };

    public static final byte [] ZERO_BLOCK_D = {
        (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
    };

    public static final byte [] SAMPLE_DATA_E = {
        's', '=', ',', ' ', 'e', 'h', 'e', 's', 't', 't', 'g', 'i', 'y', 'g', 'a', ' ', 'b',
        'n', 's', 's', ' ', 'e', 's', 'i', '2', 'l', 'e', 'h', '3', ' ', 'm', 'T'
    };

    public static final byte [] SAMPLE_DATA_F = {
        0x11, 0x0C, 's', '=', 0x0D, 0x16, 'e', 'h', 0x13, 0x0E, 't', 't',
        0x06, 0x41, 'y', 'g', 0x1D, 0x00, 'b', 'n', 0x16, 0x1A, ' ', 'e',
        0x09, 0x0D, '2', 'l', 0x4D, 0x39, '3', ' ',
    };

    public static final byte [] SAMPLE_DATA_G = {
        (byte)0x80, (byte)0xB1, 0x11, (byte)0xF3, 's', 0x0D, (byte)0xF2, 0x16, (byte)0x85,
        0x00, 0x13, (byte)0xF1, (byte)0xC7, (byte)0xE1, (byte)0xF9, 0x41,
        'b',  0x0C, 0x1D, (byte)0xFF, ':',  (byte)0xBA, (byte)0xE9, 0x1A, 0x3F, (byte)0xA1,
        0x09, (byte)0xF2, (byte)0xF5, 0x13, (byte)0xB2, '9'
    };

    public static final byte [] SAMPLE_DATA_H = {
        (byte)0xA0, (byte)0xE2, (byte)0x80, (byte)0x4E, (byte)0xFF, 0x1B, 's', (byte)0xF2, (byte)0xEC, (byte)0xE2, 'z',
        0x00, (byte)0xE7, (byte)0xB8, (byte)0xC7, (byte)0xE1, (byte)0xEE, 0x1D,
        'b',  0x0C, (byte)0xAC, 0x0C, (byte)0xC5, (byte)0xBA, (byte)0xA8, 0x04,
        (byte)0xC0, '^', (byte)0xA1, (byte)0x8B, 0x0A, (byte)0xEC,
    };

    public static final byte [] VECTOR_I = {
        0x56, 0x1C, 0x7D, (byte)0xE3, 0x33, 0x15, (byte)0xC0, 0x34
    };
    public static final byte [] VECTOR_J = {
        (byte)0xCF, 0x68, (byte)0xD9, 0x56, (byte)0x9A, (byte)0xA0, (byte)0x9C, 0x1C, (byte)0x8C, 0x3B, 0x41, 0x7D,
        0x65, (byte)0x8C, 0x24, (byte)0xE3, 0x50, 0x42, (byte)0x88, 0x33, 0x59, (byte)0xDE, 0x3D, 0x15, 0x67, 0x76,
        (byte)0xA6, (byte)0xC1, (byte)0xA4, 0x24, (byte)0x87, 0x34,
    };

    /**
     * Each byte is masked with 0xFF so a negative byte prints as two hex digits rather than a
     * sign-extended int, and a single digit gets a leading zero: byte -1 gives "FF" and byte 10
     * gives "0A". Null input returns null, and an empty array gives an empty string.
     */
    public static String toHex(byte [] ms)
    {
        if (null==ms)
            return null;

        final StringBuffer sb = new StringBuffer(ms.length << 1);
        int i;
        for (i=0; i<ms.length; i++) {
            String s = Integer.toHexString(ms[i] & 0xFF);
            if (s.length()==1)
                sb.append('0');
            sb.append(s);
        }
        return sb.toString().toUpperCase(); //UpperCase
    }

    /**
     * Из шестнадцатиричной строки получить байты.
     * @param s Шестнадцатиричная строка.
     * @return Байты
     */
    public static byte [] fromHex(String s) {
        if ((s==null) || (s.length()==0))
            return null;

        // An odd-length string is left-padded with one zero digit, so "ABC" becomes "0ABC" and
        // decodes to {0x0A, 0xBC}. The index in an invalid-character error counts this added
        // digit.
        if (s.length()%2!=0)
            s = "0"+s;

        final byte [] allBytes = s.toUpperCase().getBytes();
        // Each character is replaced in place by its nibble value. Letters subtract 'A'-10 (55),
        // so 'C' (67) becomes 12. Lowercase input works because the string was uppercased first.
        for (int I=0; I<allBytes.length; I++)
            if (allBytes[I]>='0' && allBytes[I]<='9')
                allBytes[I] -= '0';
            else if (allBytes[I]>='A' && allBytes[I]<='F')
                allBytes[I] -= 'A'-0xA;
            else
                throw new IllegalArgumentException("Invalid character "+(char)allBytes[I]+" at "+I);

        final byte [] needBytes = new byte[allBytes.length/2];
        // Each byte is built from a pair of nibbles, high nibble first. Nibbles are 0..15, so the
        // OR cannot spill over, and the byte cast turns 0xBC into -68.
        for (int I=0; I<allBytes.length/2; I++)
            needBytes[I] = (byte)((allBytes[I<<1]<<4) | allBytes[(I<<1)+1]);
        return needBytes;
    }

    /**
     * Returns a new array with the bytes in reverse order and leaves data unchanged: {1,2,3} gives
     * {3,2,1}. A null argument throws NullPointerException at data.length.
     */
    public static byte [] reverse(byte [] data)
    {
        final byte [] res = new byte[data.length];
        for (int I=data.length-1, J=0; I>=0; I--, J++)
        {
            res[J] = data[I];
        }
        return res;
    }

    public static ByteSource toByteSource(final byte [] data)
    {
        return new ByteArraySource(data); 
    }

    /**
     * init must run before getInstance. Any Throwable from either call is printed and swallowed,
     * and null tells the caller the engine is unavailable.
     */
    private static CryptoFactory loadEngine(String engineParam)
    {
        try {
            CryptoFactory ef = null;
            CryptoFactory.init(engineParam);
            ef = CryptoFactory.getInstance();
            return ef;
        }
        catch (Throwable tt) {
            tt.printStackTrace();
        }
        return null;
    }

    /**
     * Only the "std" engine is tried, so the result has length 0 or 1. The Vector is copied into
     * an array of exactly its size.
     */
    public static CryptoFactory [] getEngines()
    {
        final Vector vec = new Vector();
        CryptoFactory cf;
        if ( (cf=loadEngine("std")) != null)
            vec.add(cf);
        final CryptoFactory [] engines = new CryptoFactory[vec.size()];
        vec.copyInto(engines);
        return engines;
    }
}
