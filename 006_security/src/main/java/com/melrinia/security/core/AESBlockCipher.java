package com.melrinia.security.core;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The bare AES block transform (one 16-byte block per processBlock call, no chaining) that the
 * modes and BufferedBlockCipher drive; backed by the JDK's AES/ECB/NoPadding. The sync argument
 * of init is not used.
 */
final class AESBlockCipher implements CipherMode {

  private Cipher cipher;

  public final void init(int mode, byte[] key, byte[] sync) {
    try {
      cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(mode == CipherBase.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
          new SecretKeySpec(key, "AES"));
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public final void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
    if (cipher == null) {
      throw new IllegalStateException("cipher was not initialized");
    }
    try {
      cipher.update(in, inOff, 16, out, outOff);
    } catch (ShortBufferException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public final int getBlockSize() {
    return 16;
  }
}
