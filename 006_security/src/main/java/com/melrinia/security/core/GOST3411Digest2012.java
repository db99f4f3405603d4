/*
 * Wraps a BouncyCastle Streebog digest chosen once in the constructor. An initialized flag makes
 * update and doFinal throw IllegalStateException until init has reset the engine. The flag is
 * never cleared, so after the first init, later messages rely on the BouncyCastle engine resetting
 * itself after each doFinal.
 */
package com.melrinia.security.core;

import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest;

/**
 * GOST R 34.11-2012 (Streebog) hash with a 256- or 512-bit result; the compression itself is
 * done by BouncyCastle's GOST3411_2012 digests. init must be called before update or doFinal.
 */
public final class GOST3411Digest2012 implements Digest {

    public enum HashType {
        DIGEST256, DIGEST512
    }

    private final org.bouncycastle.crypto.Digest engine;

    private boolean initialized = false;

    /**
     * Any type other than DIGEST256, null included, selects the 512-bit engine.
     */
    public GOST3411Digest2012(HashType type) {
        this.engine = type == HashType.DIGEST256
                ? (org.bouncycastle.crypto.Digest) new GOST3411_2012_256Digest()
                : new GOST3411_2012_512Digest();
    }

    public final void init() {
        engine.reset();
        initialized = true;
    }

    public final void update(byte[] input, int offset, int length) {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        engine.update(input, offset, length);
    }

    public final byte[] doFinal() {
        // The buffer is sized from the engine: 32 bytes for DIGEST256 and 64 for DIGEST512.
        byte[] out = new byte[getDigestSize()];
        doFinal(out, 0);
        return out;
    }

    public final void doFinal(byte[] output, int offset) {
        if (!initialized) {
            throw new IllegalStateException("digest was not initialized");
        }
        engine.doFinal(output, offset);
    }

    public final int getDigestSize() {
        return engine.getDigestSize();
    }

    public final int getBlockSize() {
        // 64 bytes for both sizes, since Streebog works on 512-bit blocks whatever the output
        // length.
        return 64;
    }
}
