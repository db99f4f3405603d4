/*
 * Holds two ints packed from or into eight little-endian bytes. readFrom reads bytes idx to idx+7,
 * writeTo always writes positions 0 to 7 of its array, and clear zeroes both words.
 */
package com.melrinia.security.core;

final class WordPair {

    private int word0;

    private int word1;

    public final void readFrom(final byte[] bytes, final int idx) {
        int i0 = idx;
        // Bytes 01 02 03 04 give 0x04030201; the top byte needs no mask because shifting left by
        // 24 drops its sign-extended bits.
        word0 = bytes[i0++] & 0xff
            | (bytes[i0++] & 0xff) << 8
            | (bytes[i0++] & 0xff) << 16
            | bytes[i0++] << 24;
        word1 = bytes[i0++] & 0xff
            | (bytes[i0++] & 0xff) << 8
            | (bytes[i0++] & 0xff) << 16
            | bytes[i0] << 24;
    }

    public final void writeTo(final byte[] bytes) {
        bytes[0] = (byte) word0;
        bytes[1] = (byte) (word0 >> 8);
        bytes[2] = (byte) (word0 >> 16);
        bytes[3] = (byte) (word0 >> 24);
        bytes[4] = (byte) word1;
        bytes[5] = (byte) (word1 >> 8);
        bytes[6] = (byte) (word1 >> 16);
        bytes[7] = (byte) (word1 >> 24);
    }

    final int getWord0() {
        return word0;
    }

    final void setWord0(final int valWord) {
        word0 = valWord;
    }

    final int getWord1() {
        return word1;
    }

    final void setWord1(final int valWord) {
        word1 = valWord;
    }

    final void clear() {
        word0 = 0;
        word1 = 0;
    }
}
