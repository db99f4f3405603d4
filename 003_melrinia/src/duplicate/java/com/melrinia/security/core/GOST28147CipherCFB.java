/*
 * Encrypts or decrypts a byte stream in cipher-feedback fashion, using one 64-bit keystream block
 * at a time, and lets one stream be split over any number of crypt calls. init loads the 8-byte
 * sync into register and sets pos to 64, so the first crypt call builds the first keystream from
 * it. Each byte is XORed with the keystream byte at bit offset pos, and the matching ciphertext
 * byte is gathered into register at the same offset. When all 64 bits are used, register goes
 * through key.a to make the next keystream. Call init before crypt, and call it again after clean.
 */
package com.melrinia.security.core;

public final class GOST28147CipherCFB {
    public final static int ENCRYPT = 0;
    public final static int DECRYPT = 1;
    private int sBoxes[][];
    private GOST28147SecretKey key;
    private m register = new m();
    private m keystream = new m();
    /**
     * Runs from 0 to 64 in steps of 8: offsets 0 to 24 pick bytes of keystream.a and 32 to 56 pick
     * bytes of keystream.b, low byte first, while 64 means the keystream is used up and must be
     * refreshed before the next byte.
     */
    private int pos = 64; // Позиция в keystream, с которой берем байт
    private int mode;
    private boolean initialized = false;

    public GOST28147CipherCFB(GOST28147CipherParams params) {
        sBoxes = params.if_();

    }

    public final void init(int mode, GOST28147SecretKey key, byte sync[])
            {
        if (sync.length != 8)
            throw new IllegalArgumentException("sync must be 8 byte long");
        if ( (mode != ENCRYPT) && (mode != DECRYPT) )
            throw new IllegalArgumentException("invalid mode specified");
        this.mode = mode;
        register.a(sync, 0);
        // Setting 64 rather than 0 makes the next crypt call build the keystream from the new sync
        // before it uses any byte.
        pos = 64;
        initialized = true;
        this.key = key;
    }

    public final void crypt(byte in[], int inOff, byte out[], int outOff, int len)
        throws IllegalStateException, IllegalArgumentException {
        if (!initialized)
            throw new IllegalStateException("cipher was not initialized");
        // Writing ahead of reading in the same array would overwrite input not yet read, so only
        // an equal or lower output offset is accepted.
        if ( (in == out) && (outOff > inOff) )
            throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
        if (mode == ENCRYPT) {
            // Режим шифрования
            if (pos != 0) {
                // Еще не весь keystream поглощен
                // Поглощаем из keystream
                while ((pos < 32) && (len-- > 0)) {
                    // pos is tested before len is decremented, so len drops only for a byte really
                    // taken. Example: with pos 24 and len 10, one byte ends keystream.a and four
                    // end keystream.b, and after the refresh the other 5 go to the tail, leaving
                    // pos at 40.
                    out[outOff] = (byte) (in[inOff++] ^ (keystream.a >>> pos));
                    // The ciphertext byte just written, not the plaintext, goes into register,
                    // because the next keystream is built from ciphertext in both directions.
                    register.a |= (out[outOff++] & 0xFF) << pos;
                    pos += 8;
                }
                while ((pos < 64) && (len-- > 0)) {
                    out[outOff] = (byte) (in[inOff++] ^ (keystream.b >>> pos));
                    register.b |= (out[outOff++] & 0xFF) << pos;
                    pos += 8;
                }
                if (pos == 64) {
                    // Полный блок зашифрован, пересчитываем keystream
                    key.a(sBoxes, register, keystream, false);
                    // register is cleared because the partial loops OR bytes into it, and leftover
                    // bits would mix into the next block.
                    register.a = 0;
                    register.b = 0;
                    pos = 0;
                }
            }
            if (len > 0) {
                // Основной блок шифрования
                // Длина данных - кратное 8 байт, обрабатываем
                int limit = inOff + (len & (~7));
                // limit covers only whole 8-byte blocks, so len 21 gives 16 bytes here and 5 to
                // the tail. pos stays 0 in this loop, so every block starts at the first keystream
                // byte.
                while (inOff < limit) {
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.a);
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 8));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 16));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 24));

                    out[outOff++] = (byte) (in[inOff++] ^ keystream.b);
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 8));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 16));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 24));

                    // Сдвиг в регистре
                    register.a(out, outOff - 8);
                    // Вычисляем новый ключевой поток, при этом регистр не изменяется
                    key.a(sBoxes, register, keystream, false);
                }
                // Осталось неточное число байт
                len &= 7;
                // The last whole block left in register has to be cleared before the tail ORs
                // partial ciphertext into it. The tail leaves pos below 64, so the next call
                // resumes mid-block.
                register.a = 0;
                register.b = 0;
                while ((pos < 32) && (len-- > 0)) {
                    out[outOff] = (byte) (in[inOff++] ^ (keystream.a >>> pos));
                    register.a |= (out[outOff++] & 0xFF) << pos;
                    pos += 8;
                }
                while ((pos < 64) && (len-- > 0)) {
                    out[outOff] = (byte) (in[inOff++] ^ (keystream.b >>> pos));
                    register.b |= (out[outOff++] & 0xFF) << pos;
                    pos += 8;
                }
            }
        } else {
            // Режим расшифрования
            if (pos != 0) {
                // Еще не весь keystream поглощен
                // Поглощаем из keystream
                while ((pos < 32) && (len-- > 0)) {
                    // The incoming ciphertext byte is stored before the XOR writes out, so with in
                    // == out at the same offset register still gets the original ciphertext.
                    register.a |= (in[inOff] & 0xFF) << pos;
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> pos));
                    pos += 8;
                }
                while ((pos < 64) && (len-- > 0)) {
                    register.b |= (in[inOff] & 0xFF) << pos;
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> pos));
                    pos += 8;
                }
                if (pos == 64) {
                    // Полный блок расшифрован, пересчитываем keystream
                    key.a(sBoxes, register, keystream, false);
                    register.a = 0;
                    register.b = 0;
                    pos = 0;
                }
            }
            if (len > 0) {
                // Основной блок шифрования
                // Длина данных - кратное 8 байт, обрабатываем
                int limit = inOff + (len & (~7));
                // register is loaded from the input block before the eight XORs can overwrite it
                // when in and out share one array.
                while (inOff < limit) {
                    // Сдвиг в регистре
                    register.a(in, inOff);
                    out[outOff++] = (byte) (in[inOff++] ^ keystream.a);
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 8));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 16));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> 24));

                    out[outOff++] = (byte) (in[inOff++] ^ keystream.b);
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 8));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 16));
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> 24));

                    // Вычисляем новый ключевой поток, при этом регистр не изменяется
                    key.a(sBoxes, register, keystream, false);
                }
                // Осталось неточное число байт
                len &= 7;
                // Cleared for the same reason as in encryption, and the decrypted tail likewise
                // leaves pos mid-block for the next call.
                register.a = 0;
                register.b = 0;
                while ((pos < 32) && (len-- > 0)) {
                    register.a |= (in[inOff] & 0xFF) << pos;
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.a >>> pos));
                    pos += 8;
                }
                while ((pos < 64) && (len-- > 0)) {
                    register.b |= (in[inOff] & 0xFF) << pos;
                    out[outOff++] = (byte) (in[inOff++] ^ (keystream.b >>> pos));
                    pos += 8;
                }
            }
        }
    }

    /**
     * After this, crypt throws IllegalStateException until init runs again, and init reloads
     * register and pos.
     */
    public final void clean() {
        register.a = 0;
        register.b = 0;
        initialized = false;
    }

}
