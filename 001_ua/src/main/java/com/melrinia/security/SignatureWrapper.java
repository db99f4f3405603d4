/*
 * Wraps a SignatureAdapter so that signing passes the adapter's output through PKIXUtils.swap once
 * more and reports failures as WrappedSecurityException. It also holds static helpers that turn
 * hex strings into byte arrays, 32-bit ints or an 8 by 16 byte table, and turn chars into
 * big-endian byte pairs.
 */
package com.melrinia.security;

import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.utils.PKIXUtils;

import lombok.SneakyThrows;

/**
 * Подписывающий объект поверх SignatureAdapter.
 */

public class SignatureWrapper {
    private final SignatureAdapter adapter;

    public SignatureWrapper(SignatureAdapter adapter) {
        // Sets up the shared random source before any sign call reaches the adapter.
        DstuKeyCodec.initRandom();
        this.adapter = adapter;
    }

    @SneakyThrows
    public byte[] sign(byte[] data) throws WrappedSecurityException {
        try {
            return PKIXUtils.swap(adapter.sign(data));
        } catch (CryptoException e) {
            // CryptoException is rethrown as the checked WrappedSecurityException.
            throw new WrappedSecurityException(e);
        }
    }

    /**
     * Needs at least 128 bytes, which is 256 hex digits. Byte i*16+j fills block i, so block 2
     * index 3 takes byte 35. Extra bytes are ignored, and fewer throw
     * ArrayIndexOutOfBoundsException. Null or empty input makes hexToBytes return null, and the
     * loop then throws NullPointerException.
     */
    public static byte[][] splitBlocks(String hexStr) {
        byte[] bytes = hexToBytes(hexStr);
        byte[][] blocks = new byte[8][16];
        for (int i = 0; i < blocks.length; i++) {
            for (int j = 0; j < blocks[i].length; j++) {
                blocks[i][j] = bytes[(i << 4) + j];
            }
        }
        return blocks;
    }

    /**
     * Returns null for null or empty input. Odd lengths get a leading zero, so "ABC" becomes
     * "0ABC" and yields 0x0A, 0xBC.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.length() == 0) {
            return null;
        } else {
            if (str.length() % 2 != 0) {
                str = "0" + str;
            }
            // Upper-casing lets lowercase digits pass hexDigit; any other character throws
            // IllegalArgumentException.
            str = str.toUpperCase();
            byte[] buffer = str.getBytes();
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = hexDigit(buffer[i]);
            }

            byte[] out = new byte[buffer.length / 2];
            for (int i = 0; i < buffer.length / 2; i++) {
                // Each pair is the high nibble then the low one: 'B','C' gives 11<<4|12 = 0xBC.
                out[i] = (byte) ((buffer[i << 1] << 4) | (buffer[(i << 1) + 1]));
            }
            return out;
        }
    }

    public static int[] hexToInts(String hexStr) {
        if (hexStr == null || hexStr.length() == 0) {
            return null;
        } else {
            // Left-pads to a multiple of 8 digits and makes one int per 8, most significant first.
            // For example, "123456789" becomes the two ints 0x00000001 and 0x23456789.
            while ((hexStr.length() & 7) != 0) {
                hexStr = "0" + hexStr;
            }
            hexStr = hexStr.toUpperCase();
            byte[] buffer = hexStr.getBytes();
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = hexDigit(buffer[i]);
            }

            int[] out = new int[buffer.length >>> 3];
            int j = 0;
            for (int i = 0; i < out.length; i++) {
                for (int k = 0; k < 8; k++) {
                    out[i] <<= 4;
                    out[i] |= (int) (buffer[j++]) & 0x0f;
                }
            }

            return out;
        }
    }

    private static byte hexDigit(byte x) {
        if (x >= '0' && x <= '9') {
            return (byte) (x - '0');
        } else if (x >= 'A' && x <= 'F') {
            return (byte) (x - 'A' + 10);
        } else {
            throw new IllegalArgumentException("Invalid character " + (char) x);
        }
    }

    public static byte[] charsToBytes(char[] ca) {
        // Each char becomes two bytes, high byte first: 'A' (0x0041) gives 0x00, 0x41, and an
        // empty array gives an empty result.
        byte[] ba = new byte[ca.length << 1];
        for (int i = 0; i < ca.length; i++) {
            ba[i << 1] = (byte) ((ca[i] >>> 8) & 0xFF);
            ba[(i << 1) + 1] = (byte) (ca[i]);
        }
        return ba;
    }
}
