/*
 * Reverses the byte order inside each 4-byte word of a byte array, either into a fresh array or
 * within a slice of an existing one. Both reject lengths that are not a multiple of four before
 * touching any data.
 */
package com.melrinia.security.cipher.params;

/**
 * Helper class for byte order conversions.
 *
 */
class ByteOrderUtils {
    /**
     * Builds a new array of the same length, so the input is left unchanged; for example
     * {1,2,3,4,5,6,7,8} becomes {4,3,2,1,8,7,6,5}.
     */
    public static byte[] reverseBytesInWords(byte[] data) {
        if (data.length % 4 != 0) {
            throw new IllegalArgumentException("illegal array size for byte order conversion");
        }
        byte[] result = new byte[data.length];
        for (int pos = 0; pos < data.length; pos += 4) {
            result[pos] = data[pos + 3];
            result[pos + 1] = data[pos + 2];
            result[pos + 2] = data[pos + 1];
            result[pos + 3] = data[pos];
        }
        return result;
    }

    /**
     * Works only on the range from offset up to offset+length; the two temporaries keep the first
     * pair of bytes of each word before the last pair overwrites them.
     */
    public static void reverseBytesInPlace(byte[] data, int offset, int length) {
        if (length % 4 != 0) {
            throw new IllegalArgumentException("illegal array size for byte order conversion");
        }
        int pos;
        byte tmp1;
        byte tmp2;
        for (pos = offset; pos < offset + length; pos += 4) {
            tmp1 = data[pos];
            tmp2 = data[pos + 1];
            data[pos] = data[pos + 3];
            data[pos + 1] = data[pos + 2];
            data[pos + 2] = tmp2;
            data[pos + 3] = tmp1;
        }
    }

    public static void rotateLeft64(byte[] data, int offset, int pos, int bits) {
        byte[] result = new byte[64];
        System.arraycopy(data, pos, result, 64 - bits, bits);
        System.arraycopy(result, 0, data, pos, 64);
    }

    public static void rotateRight64(byte[] data, int offset, int pos, int bits) {
        byte[] result = new byte[64];
        System.arraycopy(data, pos + 64 - bits, result, 0, bits);
        System.arraycopy(result, 0, data, pos, 64);
    }
}
