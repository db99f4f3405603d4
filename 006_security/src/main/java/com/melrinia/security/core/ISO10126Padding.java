/*
 * Pads with random bytes ending in one byte that holds the pad length, and reads that length back.
 */
package com.melrinia.security.core;

import java.security.SecureRandom;

final class ISO10126Padding implements Padding {

    public final int addPadding(final byte[] bytes, final int offset) {
        final SecureRandom rng = new SecureRandom();
        int code = bytes.length - offset;

        bytes[bytes.length - 1] = (byte) code;

        // For a 16-byte block and offset 11, code 5 goes into byte 15 and the loop fills bytes 11
        // to 14 with random values.
        while (code-- > 1) {
            bytes[offset + code - 1] = (byte) rng.nextInt();
        }

        return bytes.length - offset;
    }

    public final int removePadding(final byte[] bytes) {
        int count;
        count = bytes[bytes.length - 1] & 0xff;

        if (count > bytes.length) {
            throw new IllegalStateException("pad block corrupted");
        }

        return count;
    }
}
