/*
 * Adapts a JDK MessageDigest to Digest. init fetches a fresh instance by name, update feeds it,
 * and doFinal returns the hash, which also resets that instance. The sizes are fixed values passed
 * in by the subclass.
 */
package com.melrinia.security.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A digest for DigestEngine, backed by the JDK's MessageDigest of the named algorithm. init must
 * be called before update or doFinal.
 */
abstract class JdkDigest implements Digest {

  private final String algorithm;
  private final int digestSize;
  private final int blockSize;
  private MessageDigest md;

  JdkDigest(String algorithm, int digestSize, int blockSize) {
    this.algorithm = algorithm;
    this.digestSize = digestSize;
    this.blockSize = blockSize;
  }

  public final void init() {
    try {
      md = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      // An unknown algorithm name shows up at init as IllegalStateException, not at construction.
      throw new IllegalStateException(e.getMessage());
    }
  }

  public final void update(byte[] input, int offset, int length) {
    if (md == null) {
      throw new IllegalStateException("digest was not initialized");
    }
    md.update(input, offset, length);
  }

  public final byte[] doFinal() {
    if (md == null) {
      throw new IllegalStateException("digest was not initialized");
    }
    return md.digest();
  }

  public final void doFinal(byte[] output, int offset) {
    // Finishes through doFinal(), so the uninitialized check and the reset apply here too; exactly
    // digestSize bytes are copied.
    System.arraycopy(doFinal(), 0, output, offset, digestSize);
  }

  public final int getDigestSize() {
    return digestSize;
  }

  public final int getBlockSize() {
    return blockSize;
  }
}
