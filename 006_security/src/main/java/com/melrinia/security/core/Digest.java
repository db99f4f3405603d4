/*
 * Streaming hash contract: reset with init, feed bytes with update, and finish with doFinal.
 */
package com.melrinia.security.core;

public interface Digest {
    void init();

    void update(byte[] input, int offset, int length);

    byte[] doFinal();

    void doFinal(byte[] output, int offset);

    int getDigestSize();

    int getBlockSize();
}
