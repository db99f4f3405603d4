/*
 * Fills every pad byte with the pad length and, on removal, checks that that many trailing bytes
 * all carry it.
 */
package com.melrinia.security.core;

final class PKCS7Padding implements Padding {

    public final int addPadding(final byte[] bytes, final int offset) {
        int idx0 = offset;
        // Offset 13 in a 16-byte block writes 03 03 03 and returns 3.
        byte add = (byte) (bytes.length - offset);
        while (idx0 < bytes.length) {
            bytes[idx0++] = add;
        }

        return bytes.length - offset;
    }

    public final int removePadding(final byte[] bytes) {
        int count;
        count = bytes[bytes.length - 1] & 0xff;
        // A count of 0, or one read as unsigned that exceeds the block length, is rejected.
        if (count > bytes.length || count == 0) {
            throw new IllegalStateException("pad block corrupted");
        }

        // Walks the last count bytes; any byte that differs from count fails.
        int idx1 = 1;
        while (idx1 <= count) {
            if ((bytes[bytes.length - idx1] & 0xff) != count) {
                throw new IllegalStateException("pad block corrupted");
            }

            ++idx1;
        }

        return count;
    }
}
