package com.melrinia.security.core;

import java.security.SecureRandom;

/**
 * Raw RSA on one block (RsaEngine): mode 0 takes up to k-1 bytes in and gives k bytes out, mode 1
 * the reverse; a private key raises to its private exponent, a public key to its public one.
 */
final class RSACipherNoPadding {

    private final RsaEngine engine = new RsaEngine();

    final void init(int mode, RSAKey key, SecureRandom random) {
        // Only engine.init is called: the key and mode passed here set everything processBlock
        // later uses.
        engine.init(mode, key);
    }

    final int getInputBlockSize() {
        return engine.getInputBlockSize();
    }

    final int getOutputBlockSize() {
        return engine.getOutputBlockSize();
    }

    final byte[] processBlock(byte[] in, int off, int len) {
        // The len bytes at off become one number, go through modPow2 with the key from init, and
        // come back as bytes.
        return engine.toBytes(engine.modPow2(engine.toInteger(in, off, len)));
    }
}
