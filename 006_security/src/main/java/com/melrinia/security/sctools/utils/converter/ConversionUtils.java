/*
 * Static helpers render bytes as hex, convert between int arrays and little-endian byte arrays,
 * reverse the byte order inside 4-byte words, and move bytes within a 64-byte field. The Integra
 * parameter classes call toIntArray, toBytes and reverseWordBytes to parse and build their binary
 * blocks. An instance holds a SecurityLevel together with p, q and g byte arrays. The constructor
 * checks their lengths against the level's bit sizes and copies them, and each getter hands back a
 * fresh copy.
 */
package com.melrinia.security.sctools.utils.converter;

/**
 * Utilites for conversions of different representation forms
 * of primitive variables
 */
class ConversionUtils {

    /**
     * Always uses the spaced form.
     */
    public static String toHex(byte[] array) {
        return ConversionUtils.toHexSpaced(array, true);
    }

    /**
     * Each byte is masked with 0xFF so that a negative byte gives two digits ("f0" rather than
     * "fffffff0"), and a single digit gets a leading '0'. For example {0x0A, (byte)0xF0} gives "0a
     * f0" when spaced and "0af0" when not. An empty array gives "".
     */
    public static String toHexSpaced(byte[] array, boolean spaced) {
        StringBuffer buf = new StringBuffer();
        int count = array.length;
        {
            // The first byte is handled outside the loop so that no separator comes before it.
            if (count != 0) {
                String temp = Integer.toHexString(array[0] & 0xFF);
                if (temp.length() == 1) {
                    buf.append('0');
                }
                buf.append(temp);
            }
        }
        for (int i = 1; i < count; i++) {
            if (spaced) {
                buf.append(' ');
            }
            String temp = Integer.toHexString(array[i] & 0xFF);
            if (temp.length() == 1) {
                buf.append('0');
            }
            buf.append(temp);
        }
        return buf.toString();
    }

    /**
     * @return copy of the array with the byte order reversed in each 4-byte word
     */
    public static byte[] reverseWordBytes(byte[] data) {
        // For example {1,2,3,4,5,6,7,8} becomes {4,3,2,1,8,7,6,5}; a length that is not a multiple
        // of 4 is rejected before anything is allocated.
        if ((data.length % 4) != 0) {
            throw new IllegalArgumentException("illegal array size for byte order conversion");
        }
        byte[] ret = new byte[data.length];
        for (int i = 0; i < data.length; i += 4) {
            ret[i] = data[i + 3];
            ret[i + 1] = data[i + 2];
            ret[i + 2] = data[i + 1];
            ret[i + 3] = data[i];
        }
        return ret;
    }

    /**
     * Works on data[offset, offset + length). Only length is checked for being a multiple of 4,
     * and a range past the array end raises ArrayIndexOutOfBoundsException partway through, after
     * earlier words are already swapped.
     */
    public static void reverseWordBytesInPlace(byte[] data, int offset, int length) {
        if ((length % 4) != 0) {
            throw new IllegalArgumentException("illegal array size for byte order conversion");
        }
        byte tempA, tempB;
        for (int i = offset; i < offset + length; i += 4) {
            tempA = data[i];
            tempB = data[i + 1];
            data[i] = data[i + 3];
            data[i + 1] = data[i + 2];
            data[i + 2] = tempB;
            data[i + 3] = tempA;
        }
    }

    /**
     * Splits each int into 4 bytes, least significant first, which is the inverse of toIntArray.
     * For example 0x11223344 becomes 44 33 22 11, and the output is always 4 * array.length bytes.
     */
    public static byte[] toBytes(int[] array) {
        byte[] ret = new byte[array.length << 2];
        for (int i = 0; i < array.length; i++) {
            ret[(i << 2)] = (byte)array[i];
            ret[(i << 2) + 1] = (byte)(array[i] >> 8);
            ret[(i << 2) + 2] = (byte)(array[i] >> 16);
            ret[(i << 2) + 3] = (byte)(array[i] >> 24);
        }
        return ret;
    }

    /**
     * @return ints built from each 4 bytes, least significant byte first
     */
    public static int[] toIntArray(byte[] data) {
        if ((data.length % 4) != 0) {
            throw new IllegalArgumentException("illegal array size for byte order conversion");
        }
        int[] ret = new int[data.length / 4];
        for (int i = 0; i < ret.length; i++) {
            // The top byte needs no 0xFF mask: its sign-extension bits are shifted out past bit
            // 31, so only its own 8 bits remain.
            ret[i] = (((data[(i << 2)] & 0xFF) | (data[(i << 2) + 1] & 0xFF) << 8) | ((data[(i << 2) + 2] & 0xFF) << 16) | (data[(i << 2) + 3] << 24));
        }
        return ret;
    }

    /**
     * Moves the first length bytes at offset to the end of a 64-byte
     * zero-padded field starting at offset.
     */
    public static void rotateRight(byte[] data, int rounds, int offset, int length) {
        // Needs length <= 64 and offset + 64 <= data.length, or arraycopy throws. The bytes go
        // through a separate buffer, so the overlapping source and target ranges do no harm. For
        // example, with length 4 the bytes at offset..offset+3 end up at offset+60..offset+63.
        byte[] tmp = new byte[64];
        System.arraycopy(data, offset, tmp, 64 - length, length);
        System.arraycopy(tmp, 0, data, offset, 64);
    }

    /**
     * Moves the last length bytes of the 64-byte field at offset to its
     * start and zero-fills the rest.
     */
    public static void rotateLeft(byte[] data, int rounds, int offset, int length) {
        // Same bounds as rotateRight. With length 4, the bytes at offset+60..offset+63 move to
        // offset..offset+3 and the other 60 bytes become zero.
        byte[] tmp = new byte[64];
        System.arraycopy(data, offset + 64 - length, tmp, 0, length);
        System.arraycopy(tmp, 0, data, offset, 64);
    }

    private SecurityLevel curve;
    private byte[] p;
    private byte[] q;
    private byte[] g;

    /**
     * Constructor
     * 
     * @param curve - security level
     * @param p - parameter p
     * @param q - parameter q
     * @param g - parameter g
     * @exception java.lang.IllegalArgumentException
     */
    ConversionUtils(SecurityLevel curve, byte[] p, byte[] q, byte[] g) {
        // The bit sizes are rounded up to whole bytes. For LOW (1024, 160) this gives lenp 128 and
        // lenq 20, and p and g must match lenp exactly.
        int lenp = (curve.getKeyBits() + 7) / 8;
        int lenq = (curve.getOrderBits() + 7) / 8;
        if (p.length != lenp) {
            throw new IllegalArgumentException("p is not justified to GF(p) order");
        }
        if (q.length != lenq) {
            throw new IllegalArgumentException("q is not justified to GF(q) order");
        }
        if (g.length != lenp) {
            throw new IllegalArgumentException("g is not justified to GF(p) order");
        }
        this.curve = curve;
        // The arrays are copied, so later changes to the caller's arrays do not reach this
        // instance.
        this.p = p.clone();
        this.q = q.clone();
        this.g = g.clone();
    }

    SecurityLevel getCurve() {
        return this.curve;
    }

    byte[] getP() {
        return this.p.clone();
    }

    byte[] getQ() {
        return this.q.clone();
    }

    byte[] getG() {
        return this.g.clone();
    }

}
