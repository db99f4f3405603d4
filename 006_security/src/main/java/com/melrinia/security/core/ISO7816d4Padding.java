/*
 * Marks the start of the pad with 0x80 followed by zeros; removal scans back over trailing zeros
 * to that marker.
 */
package com.melrinia.security.core;

final class ISO7816d4Padding implements Padding {

    public final int addPadding(final byte[] bytes, final int offset) {
        int idx0 = offset;
        int add = bytes.length - offset;

        bytes[idx0++] = (byte) 0x80;

        while (idx0 < bytes.length) {
            bytes[idx0++] = (byte) 0;
        }

        return add;
    }

    public final int removePadding(final byte[] bytes) {
        int count;
        // With 80 00 00 at the end of 16 bytes, count stops at 13 and 3 is returned, the marker
        // included.
        for (count = bytes.length - 1;
             count > 0 && bytes[count] == 0;
             count--) {
            // empty
        }
        if (bytes[count] != (byte) 0x80) {
            throw new IllegalStateException("pad block corrupted");
        }

        return bytes.length - count;
    }
}
