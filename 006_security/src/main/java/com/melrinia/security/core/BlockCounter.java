/*
 * Keeps a 64-bit value as two int words and copies it to or from eight bytes in little-endian
 * order, with word0 in the first four bytes and word1 in the next four.
 */
package com.melrinia.security.core;

/**
 * random block counter, 64 bit - 2 32-bit words
 */
final class BlockCounter {

    /**
     * Reads bytes offset to offset+7, so an array with fewer bytes after offset throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void readFrom(final byte[] bytes, final int offset) {
        int o = offset;
        // CHECKSTYLE OFF: MagicNumber
        word0 = (bytes[o++] & 0xFF)
              | ((bytes[o++] & 0xFF) << 8)
              | ((bytes[o++] & 0xFF) << 16)
              | (bytes[o++] << 24);
        // The top byte of each word needs no 0xFF mask, because shifting left by 24 pushes its
        // sign-extended bits out of the int.
        word1 = (bytes[o++] & 0xFF)
              | ((bytes[o++] & 0xFF) << 8)
              | ((bytes[o++] & 0xFF) << 16)
              | (bytes[o] << 24);
        // CHECKSTYLE ON: MagicNumber
    }

    /**
     * The byte casts keep only the low eight bits, so the sign fill of the arithmetic shifts does
     * no harm; word0 0x11223344 is written as 44 33 22 11.
     */
    public final void writeTo(final byte[] bytes, final int offset) {
        // CHECKSTYLE OFF: MagicNumber
        bytes[offset] = (byte) word0;
        bytes[offset + 1] = (byte) (word0 >> 8);
        bytes[offset + 2] = (byte) (word0 >> 16);
        bytes[offset + 3] = (byte) (word0 >> 24);
        bytes[offset + 4] = (byte) word1;
        bytes[offset + 5] = (byte) (word1 >> 8);
        bytes[offset + 6] = (byte) (word1 >> 16);
        bytes[offset + 7] = (byte) (word1 >> 24);
        // CHECKSTYLE ON: MagicNumber
    }

    // CHECKSTYLE OFF: WhitespaceAround
    // CHECKSTYLE OFF: VisibilityModifier
    private int word0;
    private int word1;
    // CHECKSTYLE ON: VisibilityModifier
    // CHECKSTYLE ON: WhitespaceAround

    final int getWord0() {
        return word0;
    }

    final void setWord0(final int w) {
        word0 = w;
    }

    final int getWord1() {
        return word1;
    }

    final void setWord1(final int w) {
        word1 = w;
    }

    final void clear() {
        word0 = 0;
        word1 = 0;
    }
}
