/*
 * Computes a 4-byte authentication value over a byte stream. Input is XORed into a 64-bit state,
 * and the state goes through the engine each time 8 more bytes have been added. init must come
 * first, and update may then be called any number of times with any lengths. doFinal processes a
 * partial last block, returns the low state word as 4 little-endian bytes and resets for a new
 * message.
 */
package com.melrinia.security.cipher;

public final class MacEngine {
    private IntPair state = new IntPair();
    /**
     * Bit offset of the next input byte within the current block, always a multiple of 8 and below
     * 64 between calls.
     */
    private int pos;

    private int[][] tables;
    private Gost28147Engine core;
    private boolean initialized = false;

    public MacEngine(SBox sbox) {
        tables = sbox.expand();
    }

    public final void init(Gost28147Engine core) {
        this.core = core;
        // Calling init again discards any message in progress.
        reset();
        initialized = true;
    }

    private void reset() {
        state.reset();
        pos = 0;
    }

    public final void update(byte[] in, int inOff, int len) {
        if (!initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }

        if (pos != 0) {
            while (pos < 32 && len-- > 0) {
                state.setLow(state.getLow() ^ (in[inOff++] & 0xff) << pos);
                pos += 8;
            }

            while (pos < 64 && len-- > 0) {
                state.setHigh(state.getHigh() ^ (in[inOff++] & 0xff) << pos);
                pos += 8;
            }
            if (pos == 64) {
                // A block is processed as soon as its eighth byte arrives. A message that ends on
                // a block boundary therefore leaves pos at 0, and doFinal adds no step.
                core.encryptDualBlockFlagged(tables, state, state, true);
                pos = 0;
            }
        }

        if (len > 0) {
            int blockEnd = inOff + (len & ~7);
            while (inOff < blockEnd) {

                // The eight bytes are read little-endian, matching the bit positions the
                // byte-by-byte paths use.
                state.setLow(state.getLow() ^ (in[inOff++] & 0xff | (in[inOff++] & 0xff) << 8 |
                        (in[inOff++] & 0xff) << 16 | in[inOff++] << 24));

                state.setHigh(state.getHigh() ^ (in[inOff++] & 0xff | (in[inOff++] & 0xff) << 8 |
                        (in[inOff++] & 0xff) << 16 | in[inOff++] << 24));


                core.encryptDualBlockFlagged(tables, state, state, true);
            }

            int rem = len & 7;
            while (pos < 32 && rem-- > 0) {
                state.setLow(state.getLow() ^ (in[inOff++] & 0xff) << pos);
                pos += 8;
            }
            // The tail starts at pos 0 and rem is below 8, so this loop stays inside the high
            // word.
            while (rem-- > 0) {
                state.setHigh(state.getHigh() ^ (in[inOff++] & 0xff) << pos);
                pos += 8;
            }
        }
    }

    public final byte[] doFinal() {
        if (!initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }
        // Bits of a partial block that got no input keep their previous value, which is the same
        // as XORing in zeros before the last step. With no input at all, no step runs and the
        // result comes straight from the reset state.
        if (pos != 0) {
            core.encryptDualBlockFlagged(tables, state, state, true);
        }

        byte[] res = new byte[4];
        res[0] = (byte) state.getLow();
        res[1] = (byte) (state.getLow() >> 8);
        res[2] = (byte) (state.getLow() >> 16);
        res[3] = (byte) (state.getLow() >> 24);
        reset();
        return res;
    }

}
