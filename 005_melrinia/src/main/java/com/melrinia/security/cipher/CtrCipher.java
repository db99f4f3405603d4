/*
 * Produces a keystream 16 bytes at a time from a counter and XORs it with the data, so the same
 * call both encrypts and decrypts. init runs the 8-byte IV through the engine to seed the upper
 * two counter words. Each refill derives two new 64-bit counter values, encrypts all four words
 * into the keystream and sets bufPos to 0. Because bufPos keeps the position, calls of any length
 * continue one keystream: each call finishes the current block, XORs whole 16-byte blocks, then
 * uses the start of a fresh block for the tail.
 */
package com.melrinia.security.cipher;

public final class CtrCipher {
    private int[][] tables;
    private Gost28147Engine core;
    /**
     * Holds two consecutive counter values: words 0 and 1 form the first, and words 2 and 3 the
     * second, which seeds the next refill.
     */
    private IntQuad counter = new IntQuad();
    private IntQuad keystream = new IntQuad();
    // bit position inside the current 128-bit keystream block; 128 means a fresh block is needed
    private int bufPos = 128;
    private boolean initialized = false;

    public CtrCipher(SBox sbox) {
        tables = sbox.expand();
    }

    public final void init(Gost28147Engine core, byte[] iv) {
        if (iv.length != 8) {
            throw new IllegalArgumentException("sync must be 8 byte long");
        }
        IntPair block;
        (block = new IntPair()).readFrom(iv, 0);
        // At 128 the first keystream block is put off until processBytes, which refills before it
        // uses any byte.
        bufPos = 128;
        this.core = core;
        core.encryptDualBlockFlagged(tables, block, block, false);
        counter.setWord2(block.getLow());
        counter.setWord3(block.getHigh());

        initialized = true;
    }

    public final void processBytes(byte[] in, int inOff, byte[] out, int outOff, int len) {
        if (!initialized) {
            throw new IllegalStateException("cipher was not initialized");
        }
        if (in == out && outOff > inOff) {
            throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
        }

        if (bufPos != 0) {
            while (bufPos < 32 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> bufPos);
                bufPos += 8;
            }
            while (bufPos < 64 && len-- > 0) {
                // Java masks int shifts to five bits, so in this loop and the two after it, bufPos
                // 72 still selects byte 1 of its word.
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> bufPos);
                bufPos += 8;
            }
            while (bufPos < 96 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord2() >>> bufPos);
                bufPos += 8;
            }
            while (bufPos < 128 && len-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord3() >>> bufPos);
                bufPos += 8;
            }
            // Refill only once all 16 bytes are used. The new pair is derived from words 2 and 3
            // of the previous pair, so each refill moves the counter two steps.
            if (bufPos == 128) {
                // advance the counter words by the gamma constants
                counter.setWord0(counter.getWord2() + 0x1010101);
                counter.setWord1(counter.getWord3() + 0x1010104);
                // When the high-half sum lands between 0 and the added constant, one more is
                // added. For example, 0xFFFFFFFF plus 0x1010104 gives 0x1010103, which becomes
                // 0x1010104.
                if (counter.getWord1() < 0x1010104 && counter.getWord1() >= 0) {
                    counter.setWord1(counter.getWord1() + 1);
                }
                counter.setWord2(counter.getWord0() + 0x1010101);
                counter.setWord3(counter.getWord1() + 0x1010104);
                if (counter.getWord3() < 0x1010104 && counter.getWord3() >= 0) {
                    counter.setWord3(counter.getWord3() + 1);
                }
                // One engine call encrypts the whole four-word counter into the 16-byte keystream.
                core.encryptBlock(tables, counter, keystream);
                bufPos = 0;
            }
        }
        if (len > 0) {
            // bufPos is 0 here, because len stays above 0 only after the refill above. len 37
            // gives two full blocks and a 5-byte tail.
            int end = inOff + (len & ~0xf);
            while (inOff < end) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0());
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 8);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 16);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> 24);

                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1());
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 8);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 16);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> 24);

                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord2());
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord2() >>> 8);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord2() >>> 16);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord2() >>> 24);

                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord3());
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord3() >>> 8);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord3() >>> 16);
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord3() >>> 24);
                // The counter is refilled after every 16 bytes, so the tail below reads the next
                // unused block.
                counter.setWord0(counter.getWord2() + 0x1010101);
                counter.setWord1(counter.getWord3() + 0x1010104);
                if (counter.getWord1() < 0x1010104 && counter.getWord1() >= 0) {
                    counter.setWord1(counter.getWord1() + 1);
                }
                counter.setWord2(counter.getWord0() + 0x1010101);
                counter.setWord3(counter.getWord1() + 0x1010104);
                if (counter.getWord3() < 0x1010104 && counter.getWord3() >= 0) {
                    counter.setWord3(counter.getWord3() + 1);
                }
                core.encryptBlock(tables, counter, keystream);

            }
            int rem = len & 0xf;
            while (bufPos < 32 && rem-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord0() >>> bufPos);
                bufPos += 8;
            }
            while (bufPos < 64 && rem-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord1() >>> bufPos);
                bufPos += 8;
            }
            while (bufPos < 96 && rem-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord2() >>> bufPos);
                bufPos += 8;
            }
            // No bound check is needed: the tail starts at bufPos 0 and rem is below 16, so bufPos
            // can't pass 120, and the next call resumes from there.
            while (rem-- > 0) {
                out[outOff++] = (byte) (in[inOff++] ^ keystream.getWord3() >>> bufPos);
                bufPos += 8;
            }
        }
    }
}
