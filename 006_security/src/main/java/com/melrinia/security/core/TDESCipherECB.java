/*
 * Triple-DES in ECB mode: a BufferedBlockCipher directly over TripleDESEngine. init takes no IV
 * and passes a copy of the key bytes and an offset, 0 by default, to initNoSync.
 */
package com.melrinia.security.core;

public final class TDESCipherECB extends CipherBase {

    public TDESCipherECB() {
        super(
                new BufferedBlockCipher(
                        new TripleDESEngine()
                )
        );
    }

    public final void init(int mode, TDESSecretKey key) {
        initNoSync(mode, key.getValue(), 0);
    }

    public final void init(int mode, TDESSecretKey key, int keyOffset) {
        initNoSync(mode, key.getValue(), keyOffset);
    }
}
