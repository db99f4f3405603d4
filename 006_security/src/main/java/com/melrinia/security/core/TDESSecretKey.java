/*
 * Holds a 24-byte key: construction copies the input, getValue hands out fresh copies, and free
 * zeroes the bytes and drops them.
 */
package com.melrinia.security.core;

import java.util.Arrays;

/**
 * Класс реализующий хранение ключа
 */
public final class TDESSecretKey {

    private byte[] keyBytes;
    private boolean valid;

    /**
     * A key made this way never becomes valid, so getValue always throws IllegalStateException.
     */
    public TDESSecretKey() {
    }

    public TDESSecretKey(byte[] keyBytes) {
        if (keyBytes.length != 24){
            throw new IllegalArgumentException("key must be 24 byte long");
        }

        this.keyBytes = new byte[24];
        // Because of this copy, callers may wipe their own array afterwards.
        System.arraycopy(keyBytes, 0, this.keyBytes, 0, 24);
        valid = true;
    }

    public final byte[] getValue() {
        if (!valid){
            throw new IllegalStateException("key is deallocated");
        }
        byte[] out = new byte[24];
        System.arraycopy(keyBytes, 0, out, 0, 24);
        return out;
    }

    public final void free() {
        if (keyBytes != null){
            Arrays.fill(keyBytes, (byte)0);
        }
        // A second call skips the fill and leaves the key invalid.
        keyBytes = null;
        valid = false;
    }
}
