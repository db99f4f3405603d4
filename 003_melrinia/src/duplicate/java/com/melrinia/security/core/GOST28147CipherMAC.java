/*
 * Computes a 4-byte authentication value over data that may arrive in pieces. Bytes are XORed into
 * the 64-bit state, low byte first, and each time 8 bytes are absorbed the state goes through
 * key.a with the true flag. Call init, then update any number of times, then doFinal, which also
 * resets the state so a new message can follow with the same key.
 */
package com.melrinia.security.core;

public final class GOST28147CipherMAC {
    private m state = new m();
    /**
     * Bit offset in state where the next byte is XORed; 0 means no partial block is pending.
     */
    private int pos;
    private int[][] sBoxes;
    private GOST28147SecretKey key;
    private boolean initialized = false;

    public GOST28147CipherMAC(GOST28147CipherParams params) {
        sBoxes = params.if_();

    }

    public final void init(GOST28147SecretKey key) {
        this.key = key;
        reset();
        initialized = true;
    }

    private void reset() {
        state.a = 0;
        state.b = 0;
        pos = 0;
    }

    public final void update(byte in[], int inOff, int len)
            throws IllegalStateException {
        if (!initialized)
            throw new IllegalStateException("cipher was not initialized");
        int off = inOff;
        if (pos != 0) {
            // Предыдущий блок заполнен не полностью
            // Поглощаем из буфера
            while ((pos < 32) && (len-- > 0)) {
                state.a ^= (in[off++] & 0xFF) << pos;
                pos += 8;
            }
            while ((pos < 64) && (len-- > 0)) {
                state.b ^= (in[off++] & 0xFF) << pos;
                pos += 8;
            }
            // A block begun in an earlier update call is now complete, and setting pos to 0 makes
            // the bulk loop start on a block boundary.
            if (pos == 64) {
                // Полный блок считан и наложен на состояние, накладываем на шифр
                key.a(sBoxes, state, state, true);
                pos = 0;
            }
        }
        if (len > 0) {
            // Основной блок
            // Длина данных - кратное 8 байт, обрабатываем
            int limit = off + (len & (~7));
            while (off < limit) {
                state.a ^= (in[off++] & 0xFF) |
                    ((in[off++] & 0xFF) << 8) |
                    ((in[off++] & 0xFF) << 16) | (in[off++] << 24);
                state.b ^= (in[off++] & 0xFF) |
                    ((in[off++] & 0xFF) << 8) |
                    ((in[off++] & 0xFF) << 16) | (in[off++] << 24);
                key.a(sBoxes, state, state, true);
            }
            // Осталось неточное число байт
            len &= 7;
            while ((pos < 32) && (len-- > 0)) {
                state.a ^= (in[off++] & 0xFF) << pos;
                pos += 8;
            }
            while (len-- > 0) {
                state.b ^= (in[off++] & 0xFF) << pos;
                pos += 8;
            }
        }
    }

    public final byte[] doFinal() {
        if (!initialized)
            throw new IllegalStateException("cipher was not initialized");
        // A pending partial block is processed as though zero-padded, because missing bytes leave
        // the state unchanged. If no data was given, pos and state are both 0 and all four result
        // bytes are zero.
        if (pos != 0) {
            key.a(sBoxes, state, state, true);
        }
        byte mac[] = new byte[4];
        // Only the word state.a is returned, low byte first.
        mac[0] = (byte) state.a;
        mac[1] = (byte) (state.a >> 8);
        mac[2] = (byte) (state.a >> 16);
        mac[3] = (byte) (state.a >> 24);
        reset();
        return mac;
    }
}
