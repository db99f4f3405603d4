/*
 * Transforms data block by block with no chaining: each output block depends only on its own input
 * block, the mode and the engine set by init. While more than 16 bytes remain, processBytes reads
 * 16 bytes as four little-endian words and makes one engine call on them. It finishes with 8-byte
 * blocks of two words. Mode 0 and mode 1 choose different engine calls on both paths.
 */
package com.melrinia.security.cipher;

public final class EcbCipher {
    private int[][] tables;
    private Gost28147Engine core;
    private boolean initialized = false;
    private int mode;
    /**
     * Scratch word holders reused on every call. Each block is transformed in place in them and
     * then copied out.
     */
    private IntPair block = new IntPair();
    private IntQuad blockWords = new IntQuad();

    public EcbCipher(SBox sbox) {
        tables = sbox.expand();
    }

    public final void init(int mode, Gost28147Engine core) {
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException("invalid mode specified");
        }
        this.core = core;
        this.mode = mode;
        initialized = true;
    }

    public final void processBytes(byte[] in, int inOff, byte[] out, int outOff, int len) {
        if (!initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }
        // The length must be a multiple of 8. A length of zero passes and writes nothing.
        if ((len & 7) != 0) {
            throw new IllegalArgumentException("wrong length specified");
        }
        // Output may share the input array only at the same or a lower offset, so each 16- or
        // 8-byte group is fully read before its output is written.
        if (in == out && outOff > inOff) {
            throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
        }

        int end = inOff + len;
        // The test is strictly greater, so a remainder of exactly 16 goes to the pair loop in two
        // steps. With len 32, one 16-byte chunk runs and then two 8-byte blocks.
        while (end - inOff > 16) {
            // Little-endian: the first byte is the lowest. The top byte needs no mask, because
            // shifting by 24 pushes the sign-extended bits out of the int.
            blockWords.setWord0((in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24);
            blockWords.setWord1((in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24);
            blockWords.setWord2((in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24);
            blockWords.setWord3((in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24);

            if (mode == 0) {
                core.encryptBlock(tables, blockWords, blockWords);
            } else {
                core.decryptBlock(tables, blockWords, blockWords);
            }
            // Written back little-endian. The cast keeps only the low 8 bits, so the sign bits
            // from the arithmetic shift don't matter.
            out[outOff++] = (byte) blockWords.getWord0();
            out[outOff++] = (byte) (blockWords.getWord0() >> 8);
            out[outOff++] = (byte) (blockWords.getWord0() >> 16);
            out[outOff++] = (byte) (blockWords.getWord0() >> 24);

            out[outOff++] = (byte) blockWords.getWord1();
            out[outOff++] = (byte) (blockWords.getWord1() >> 8);
            out[outOff++] = (byte) (blockWords.getWord1() >> 16);
            out[outOff++] = (byte) (blockWords.getWord1() >> 24);

            out[outOff++] = (byte) blockWords.getWord2();
            out[outOff++] = (byte) (blockWords.getWord2() >> 8);
            out[outOff++] = (byte) (blockWords.getWord2() >> 16);
            out[outOff++] = (byte) (blockWords.getWord2() >> 24);

            out[outOff++] = (byte) blockWords.getWord3();
            out[outOff++] = (byte) (blockWords.getWord3() >> 8);
            out[outOff++] = (byte) (blockWords.getWord3() >> 16);
            out[outOff++] = (byte) (blockWords.getWord3() >> 24);

        }

        while (inOff < end) {
            block.setLow((in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24);
            block.setHigh((in[inOff++] & 0xff) | (in[inOff++] & 0xff) << 8 | (in[inOff++] & 0xff) << 16 | in[inOff++] << 24);

            if (mode == 0) {
                core.encryptDualBlockFlagged(tables, block, block, false);
            } else {
                core.encryptDualBlock(tables, block, block);
            }
            out[outOff++] = (byte) block.getLow();
            out[outOff++] = (byte) (block.getLow() >> 8);
            out[outOff++] = (byte) (block.getLow() >> 16);
            out[outOff++] = (byte) (block.getLow() >> 24);
            out[outOff++] = (byte) block.getHigh();
            out[outOff++] = (byte) (block.getHigh() >> 8);
            out[outOff++] = (byte) (block.getHigh() >> 16);
            out[outOff++] = (byte) (block.getHigh() >> 24);
        }
    }
}
