package com.melrinia.security.cipher;

import java.math.BigInteger;

/**
 * Bit-level utility operations on long arrays (big-endian, most significant word first).
 *
 * Provides:
 * - Bit-level operations (bitLength, testBit, truncateToBits, shiftLeftInto, equalMagnitudes)
 * - Byte conversions (toByteArray, copyToBytes, fromBytes, copyFromBytes)
 * - Int conversions (copyToInts, copyFromInts)
 * - Hash value computation
 */
public final class LongArrayBits {

    static {
        // Loads BigInteger when this class is initialized.
        BigInteger.valueOf(0L);
    }

    /**
     * Returns number of bits needed to represent the unsigned value.
     *
     * // Example
     * LongArrayBits.bitLength(new long[]{0L});
     *   // → 0
     * LongArrayBits.bitLength(new long[]{1L});
     *   // → 1
     */
    public static int bitLength(long[] aA) {
        // Scans from the most significant word; the first non-zero word fixes the length. Example:
        // {0, 1} gives 1 + 64 = 65.
        int i = 0, iN = aA.length;
        while (i < iN) {
            long llWord = aA[i];
            if (llWord != 0L) {
                // Each word below the current one adds 64 bits, hence the shift by 6.
                return (64 - Long.numberOfLeadingZeros(llWord)) + ((aA.length - i - 1) << 6);
            }
            i++;
        }
        return 0;
    }

    /**
     * Keeps only the low numBits bits of val, clearing all higher bits.
     *
     * // Example
     * LongArrayBits.truncateToBits(new long[]{0x7BL}, 4);
     *   // → {0xBL}
     * LongArrayBits.truncateToBits(new long[]{0x5AL}, 4);
     *   // → {0xAL}
     * LongArrayBits.truncateToBits(new long[]{-1L}, 4);
     *   // → {0xFL}
     */
    public static void truncateToBits(long[] val, int numBits) {

        // Word index counted from the least significant end; a 4-bit mask stays in the last word.
        int offsetWord = (numBits >>> 6);                       //divide by 64
        int idx = val.length - offsetWord - 1;
        // If numBits reaches past the top word, nothing above it exists to clear, so the array is
        // left unchanged.
        if (idx < 0) {
            return;
        }
        // Java masks the shift count to its low 6 bits, so only numBits % 64 counts; for a
        // multiple of 64 the mask is 0 and that word is cleared.
        long filter = ((1L << numBits/*%64*/) - 1L);
        val[idx] = val[idx] & filter;
        for (int i = 0; i < idx; i++) { // zerofill senior words
            val[i] = 0L;
        }
    }

    /**
     * Returns count of words after skipping leading zero words (the last word always counts).
     */
    private static int significantWords(long[] a) {
        int start = 0, last = a.length - 1;
        // Stops at the last word, so an all-zero array still counts one significant word.
        while (start < last && a[start] == 0L) {
            start++;
        }
        return last + 1 - start;
    }

    /**
     * Compares two long-arrays treated as unsigned big-endian values, ignoring leading zero words.
     */
    public static boolean equalMagnitudes(long[] a1, long[] a2) {

        int sw1 = significantWords(a1), sw2 = significantWords(a2);

        if (sw1 != sw2) {
            return false;
        }
        // The loop runs up to a1.length, which works because both arrays have the same number of
        // significant words from their own ends.
        int len = a1.length;

        int i1 = a1.length - sw1, i2 = a2.length - sw2;
        while (i1 < len) {
            if (a1[i1++] != a2[i2++]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shifts src by n bits towards the most significant word into dst and returns the 64 bits
     * shifted out immediately above the top word of dst.
     */
    public static long shiftLeftInto(long[] src, int n, long[] dst) {

        // Bits move towards index 0; intShift is whole words and the remainder is the bit shift.
        int intShift = (n >>> 6), len = src.length - 1;
        long res = 0L;
        if ((n & 63) == 0) {
            if (intShift > 0 && intShift <= src.length) {
                res = src[intShift - 1];
            }
            for (int i = intShift; i <= len; i++) {
                dst[i - intShift] = src[i];
            }
        } else {
            if (intShift < src.length) {
                // For a shift that is not a multiple of 64, >>> -n shifts by 64 - (n % 64),
                // bringing the bits carried out of the top word down to the low end.
                res = (src[intShift] >>> -n);
            }
            for (int i = intShift; i < len; i++) {
                dst[i - intShift] = (src[i] << n) | (src[i + 1] >>> -n);
            }
            if (intShift <= len) {
                dst[len - intShift] = src[len] << n;
            }
        }
        // Clears the intShift low words, which the shift left empty; the i > 0 test means dst[0]
        // is never cleared here.
        for (int i = len; i > len - intShift && i > 0; i--) {
            dst[i] = 0L;
        }
        return res;
    }

    // ===== Bit Operations =====

    /**
     * Returns the 'bit'-th bit of {@code bytes} (the least significant bit has index 0).
     * Returns 0 if the index is out of range.
     *
     * // Example
     * LongArrayBits.testBit(new long[]{0b1010L}, 3);  // → 1   //(bit3 of 1010b)
     * LongArrayBits.testBit(new long[]{0b1010L}, 0);  // → 0   //(bit0 of 1010b)
     * LongArrayBits.testBit(new long[]{0b1010L}, 64); // → 0   //(bit64 out of range)
     */
    public static int testBit(long[] bytes, int bit) {
        int intIndex = (bit >>> 6);
        int val32len = bytes.length;
        // A negative bit or a word index past the array length reads as 0, as for an unsigned
        // value with leading zeros.
        if (bit < 0 || intIndex >= val32len) {
            return 0;
        }
        // The long shift uses only bit % 64, which selects the bit inside the chosen word.
        return (int) ((bytes[val32len - 1 - intIndex] >>> bit) & 1);
    }

    // ===== Byte Conversion Operations =====

    /**
     * Returns 'size' bytes filled from the least-significant end.
     *
     * // Example
     * LongArrayBits.toByteArray(new long[]{0xFFL}, 4);
     *   // → {0,0,0,0xFF}
     * LongArrayBits.toByteArray(new long[]{0xFF_01L}, 4);
     *   // → {0,0,0xFF,0x01}
     */
    public static byte[] toByteArray(long[] arr, int size) {
        byte[] bytes = new byte[size];
        copyToBytes(arr, bytes);
        return bytes;
    }

    /**
     * Fills 'bytes' from the least-significant end, padding with leading zeros.
     *
     * // Example
     * byte[] b00 = new byte[4];
     * LongArrayBits.copyToBytes(new long[]{0xFFL}, b00);
     *   // → {0,0,0,0xFF}
     * byte[] b01 = new byte[4];
     * LongArrayBits.copyToBytes(new long[]{0xFF01L}, b01);
     *   // → {0,0,0xFF,0x01}
     */
    public static void copyToBytes(long[] ll, byte[] bytes) {
        int i = bytes.length - 1, l = ll.length - 1;
        // Whole words are copied only while another word remains and at least 8 bytes are free;
        // the top word is handled below.
        while (l > 0 && i >= 7) {
            long le = ll[l--];
            bytes[i--] = (byte) (le);
            bytes[i--] = (byte) (le >>> 8);
            bytes[i--] = (byte) (le >>> 0x10);
            bytes[i--] = (byte) (le >>> 0x18);
            bytes[i--] = (byte) (le >>> 0x20);
            bytes[i--] = (byte) (le >>> 0x28);
            bytes[i--] = (byte) (le >>> 0x30);
            bytes[i--] = (byte) (le >>> 0x38);
        }
        // The remaining bytes come from the top word ll[l], low byte first, so a short buffer
        // keeps its low bytes and the higher ones are dropped.
        for (int j = 0; i >= 0 && j < 64; j += 8) {
            bytes[i--] = (byte) (ll[l] >>> j);
        }
        while (i >= 0) {
            bytes[i--] = (byte) 0;
        }
    }

    /**
     * Returns a long-array of at least {@code minsize} words holding the big-endian value of {@code bytes}.
     * Leading zero bytes do not count towards the word count.
     */
    public static long[] fromBytes(byte[] bytes, int minsize) {
        int i = 0, l = bytes.length;
        while (i < l && bytes[i] == 0) {
            i++;
        }
        // Rounds the count of significant bytes up to whole words; 9 bytes need 2 words.
        int ls = ((l - i) + 7) >>> 3;
        long[] leNew = new long[minsize > ls ? minsize : ls];
        copyFromBytes(bytes, leNew);
        return leNew;
    }

    /**
     * Fills 'll' from big-endian 'bytes' (right-aligned, left-padded with zeros).
     */
    public static void copyFromBytes(byte[] bytes, long[] ll) {
        int i = ll.length - 1, l = bytes.length - 1;
        // The first three bytes use an int shift; the 0xFF mask keeps them non-negative, and the
        // fourth byte is widened to long before its shift by 24.
        while (l >= 8 && i >= 0) {
            ll[i--] = (bytes[l] & 0xFF) | ((bytes[l - 1] & 0xFF) << 8) |
                    ((bytes[l - 2] & 0xFF) << 0x10) |
                    ((bytes[l - 3] & 0xFFL) << 0x18) |
                    ((bytes[l - 4] & 0xFFL) << 0x20) |
                    ((bytes[l - 5] & 0xFFL) << 0x28) |
                    ((bytes[l - 6] & 0xFFL) << 0x30) |
                    ((bytes[l - 7] & 0xFFL) << 0x38);
            l -= 8;
        }
        // Leftover bytes (fewer than 9) are packed into word i, and every higher word is cleared
        // first.
        if (i >= 0) {
            for (int j = 0; j <= i; j++) {
                ll[j] = 0L;
            }
            int gl = 0;
            while (l >= 0) {
                // Only word i is filled, so if more than 8 bytes remain the higher bytes shift out
                // and are lost.
                ll[i] = ll[i] | ((bytes[l--] & 0xFFL) << gl);
                gl += 8;
            }
        }
    }

    // ===== Int Conversion Operations =====

    /**
     * Copies a long-array into an int-array, padding with leading zeros.
     */
    public static void copyToInts(long[] ll, int[] ii) {
        int i = ii.length - 1, l = ll.length - 1;
        // Each long fills two ints, low half at the higher index.
        while (l > 0 && i > 0) {
            long le = ll[l--];
            ii[i--] = (int) (le);
            ii[i--] = (int) (le >>> 0x20);
        }
        for (int j = 0; i >= 0 && j < 64; j += 0x20) {
            ii[i--] = (int) (ll[l] >>> j);
        }
        while (i >= 0) {
            ii[i--] = 0;
        }
    }

    /**
     * Copies an int-array into a long-array, left-padding with zeros.
     * Ints are taken as unsigned words.
     */
    public static void copyFromInts(int[] ii, long[] ll) {
        int i = ll.length - 1, l = ii.length - 1;
        while (l >= 2 && i >= 0) {
            // The low int is masked so that sign extension cannot spread into the high half.
            ll[i--] = (ii[l] & 0xFFFF_FFFFL) | ((long) ii[l - 1] << 32);
            l -= 2;
        }
        if (i >= 0) {
            for (int j = 0; j <= i; j++) {
                ll[j] = 0L;
            }
            int gl = 0;
            while (l >= 0) {
                ll[i] = ll[i] | ((ii[l--] & 0xFFFF_FFFFL) << gl);
                gl += 32;
            }
        }
    }

    // ===== Additional Operations =====

    /**
     * Returns hash value of a long-array, computed over its 32-bit words.
     *
     * // Example
     * LongArrayBits.hashValue(new long[]{1L});
     *   // → 31
     */
    public static int hashValue(long[] a) {
        // Two ints per word; {1L} becomes {0, 1} and the loop gives 1 * 31 + 0 = 31.
        int[] iv = new int[a.length << 1];
        copyToInts(a, iv);
        int lVal = 0;
        for (int i = iv.length - 1; i >= 0; i--) {
            lVal = lVal * 31 + iv[i];
        }
        return lVal;
    }


    /**
     * Copies src into the right-most words of dstbuf, left-padding with zeros.
     */
    public static void copyRightAligned(long[] src, long[] dstbuf) {
        int l = src.length, e = dstbuf.length - l;
        for (int i = 0; i < e; i++) {
            dstbuf[i] = 0;
        }
        // Precondition: dstbuf is at least as long as src, otherwise e is negative and arraycopy
        // throws.
        System.arraycopy(src, 0, dstbuf, e, l);
    }
}
