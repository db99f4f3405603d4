/*
 * Triple-DES in CFB mode: a TripleDESEngine inside CfbMode inside a BufferedBlockCipher, handed to
 * CipherBase. Both init overloads pass a copy of the key bytes and the IV to init2; the short form
 * uses IV offset 0.
 */
package com.melrinia.security.core;

public final class TDESCipherCFB extends CipherBase {

    public TDESCipherCFB() {
        super(
                new BufferedBlockCipher(
                        new CfbMode(
                                new TripleDESEngine()
                        )
                )
        );
    }

    public final void init(int mode, TDESSecretKey key, byte[] initVector) {
        init(mode, key, initVector, 0);
    }

    public final void init(
            int mode, TDESSecretKey key, byte[] initVector, int ivOffset) {
        init2(mode, key.getValue(), initVector, ivOffset);
    }
}
