package com.melrinia.security.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD2 for DigestEngine, backed by the JDK's MessageDigest. init must be called before update
 * or doFinal.
 */
final class MD2Digest implements Digest {

  private MessageDigest md;

  public final void init() {
    try {
      md = MessageDigest.getInstance("MD2");
    } catch (NoSuchAlgorithmException e) {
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
    System.arraycopy(doFinal(), 0, output, offset, 16);
  }

  public final int getDigestSize() {
    return 16;
  }

  public final int getBlockSize() {
    return 16;
  }
}
