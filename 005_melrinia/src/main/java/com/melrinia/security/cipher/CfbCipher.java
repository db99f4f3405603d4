/*
 * Encrypts or decrypts a byte stream in cipher feedback form: each 8-byte keystream block is the
 * engine's output for the previous 8 ciphertext bytes, starting from the 8-byte IV, and it is
 * XORed with the data. init must run before processBytes and sets the direction, the IV and the
 * engine. processBytes accepts any length on each call, because bufPos and the partly filled
 * feedback carry an unfinished block from one call to the next. Each call first finishes a pending
 * block byte by byte, then handles whole 8-byte blocks, then starts a new block with the leftover
 * bytes.
 */
package com.melrinia.security.cipher;

public final class CfbCipher {
    /**
     * Lookup tables built once by SBox.expand and passed to every engine call.
     */
    private int[][] tables;
    private Gost28147Engine core;
    /**
     * Mode 0 feeds back the bytes this object writes, and mode 1 feeds back the bytes it reads.
     * Running mode 1 on the output of mode 0, with the same IV and engine, gives back the input.
     */
    private int mode;
    /**
     * Collects the ciphertext of the current block. Once 8 bytes are in, it becomes the engine
     * input for the next keystream.
     */
    private IntPair feedback = new IntPair();
    private IntPair keystream = new IntPair();
    // bit position inside the current 64-bit keystream block; 64 means a fresh block is needed
    private int bufPos = 64;
    private boolean initialized = false;

    public CfbCipher(SBox sbox) {
        tables = sbox.expand();
    }

    public final void init(int mode, Gost28147Engine core, byte[] iv) {
        if (iv.length != 8) {
            throw new IllegalArgumentException("sync must be 8 byte long");
        }
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException("invalid mode specified");
        }
        this.mode = mode;
        feedback.readFrom(iv, 0);
        // At 64 the next processBytes call makes the first keystream block from the IV before it
        // uses any byte, so the keystream left from an earlier use is never read.
        bufPos = 64;
        initialized = true;
        this.core = core;
    }

    public final void processBytes(byte[] in, int inOff, byte[] out, int outOff, int len) {
        if (!initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }
        // The output may share the input array only at the same or a lower offset. Each byte is
        // read before anything is written at or behind its position, so no unread input gets
        // overwritten.
        if (in == out && outOff > inOff) {
            throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
        }

        if (mode == 0) {
            if (bufPos != 0) {
                while (bufPos < 32 && len-- > 0) {
                    // Shift binds tighter than XOR, so the input is XORed with the keystream word
                    // moved down by bufPos; for example, bufPos 8 selects the second-lowest byte.
                    out[outOff] = (byte) (in[inOff++] ^ keystream.getLow() >>> bufPos);
                    // Ciphertext bytes are ORed into the feedback at the same bit position, which
                    // works only because the feedback was cleared when this block started.
                    feedback.setLow(feedback.getLow() | (out[outOff++] & 0xff) << bufPos);
                    bufPos += 8;
                }
                while (bufPos < 64 && len-- > 0) {
                    // bufPos runs from 32 to 56 here, and Java masks an int shift to five bits, so
                    // bufPos 40 selects byte 1 of the high word.
                    out[outOff] = (byte) (in[inOff++] ^ keystream.getHigh() >>> bufPos);
                    feedback.setHigh(feedback.getHigh() | (out[outOff++] & 0xff) << bufPos);
                    bufPos += 8;
                }
                // A completed block becomes the next keystream, and the feedback is cleared so the
                // OR steps can fill it again. On the first call after init, bufPos is already 64,
                // so this step turns the IV into the first keystream block.
                if (bufPos == 64) {
                    core.encryptDualBlockFlagged(tables, feedback, keystream, false);
                    feedback.reset();
                    bufPos = 0;
                }
            }
            if (len > 0) {
                // Covers whole blocks only: with len 19, the loop handles 16 bytes and the last 3
                // go to the tail. bufPos is 0 here, because len can still be above 0 only after a
                // pending block was just completed.
                int end = inOff + (len & ~7);
                while (inOff < end) {
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow());
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> 8);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> 16);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> 24);

                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh());
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> 8);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> 16);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> 24);
                    // The eight ciphertext bytes just written become the next engine input, so
                    // they are read back from out after the XOR.
                    feedback.readFrom(out, outOff - 8);
                    core.encryptDualBlockFlagged(tables, feedback, keystream, false);
                }
                int rem = len & 7;
                // The loop left the last full ciphertext block in feedback, so it is cleared
                // before the tail ORs bytes into it. bufPos ends at 8 times the leftover count for
                // the next call.
                feedback.setLow(0);
                feedback.setHigh(0);
                while (bufPos < 32 && rem-- > 0) {
                    out[outOff] = (byte) (in[inOff++] ^ keystream.getLow() >>> bufPos);
                    feedback.setLow(feedback.getLow() | (out[outOff++] & 0xff) << bufPos);
                    bufPos += 8;
                }
                while (bufPos < 64 && rem-- > 0) {
                    out[outOff] = (byte) (in[inOff++] ^ keystream.getHigh() >>> bufPos);
                    feedback.setHigh(feedback.getHigh() | (out[outOff++] & 0xff) << bufPos);
                    bufPos += 8;
                }
            }
        } else {
            if (bufPos != 0) {
                while (bufPos < 32 && len-- > 0) {
                    // The input byte goes into the feedback before the output is written. An
                    // in-place call with equal offsets therefore still feeds back the ciphertext,
                    // not the plaintext that replaces it.
                    feedback.setLow(feedback.getLow() | (in[inOff] & 0xff) << bufPos);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> bufPos);
                    bufPos += 8;
                }
                while (bufPos < 64 && len-- > 0) {
                    feedback.setHigh(feedback.getHigh() | (in[inOff] & 0xff) << bufPos);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> bufPos);
                    bufPos += 8;
                }
                if (bufPos == 64) {
                    core.encryptDualBlockFlagged(tables, feedback, keystream, false);
                    feedback.reset();
                    bufPos = 0;
                }
            }
            if (len > 0) {
                int end = inOff + (len & ~7);
                while (inOff < end) {
                    // The block is read from the input before the XOR loop, for the same in-place
                    // reason.
                    feedback.readFrom(in, inOff);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow());
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> 8);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> 16);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> 24);

                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh());
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> 8);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> 16);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> 24);
                    core.encryptDualBlockFlagged(tables, feedback, keystream, false);
                }
                int rem = len & 7;
                feedback.reset();
                while (bufPos < 32 && rem-- > 0) {
                    feedback.setLow(feedback.getLow() | (in[inOff] & 0xff) << bufPos);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getLow() >>> bufPos);
                    bufPos += 8;
                }
                while (bufPos < 64 && rem-- > 0) {
                    feedback.setHigh(feedback.getHigh() | (in[inOff] & 0xff) << bufPos);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.getHigh() >>> bufPos);
                    bufPos += 8;
                }
            }
        }
    }
}
