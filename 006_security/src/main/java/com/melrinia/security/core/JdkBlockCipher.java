package com.melrinia.security.core;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * A bare block transform (one block per processBlock call, no chaining) that the modes and
 * BufferedBlockCipher drive; backed by the JDK's ECB/NoPadding cipher of the named algorithm. The
 * sync argument of init is not used.
 */
abstract class JdkBlockCipher implements CipherMode {

  private final String algorithm;
  private final int blockSize;
  private Cipher cipher;

  JdkBlockCipher(String algorithm, int blockSize) {
    this.algorithm = algorithm;
    this.blockSize = blockSize;
  }

  public final void init(int mode, byte[] key, byte[] sync) {
    try {
      // ECB with no padding treats each block on its own; chaining is left to the modes that drive
      // this class.
      cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
      // Any mode other than CipherBase.ENCRYPT decrypts.
      cipher.init(mode == CipherBase.ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
          new SecretKeySpec(key, algorithm));
    } catch (GeneralSecurityException e) {
      // A key of the wrong length for the algorithm surfaces here as IllegalArgumentException.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public final void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
    if (cipher == null) {
      throw new IllegalStateException("cipher was not initialized");
    }
    try {
      // Exactly one block is read from inOff; with whole blocks and no padding, ECB writes each
      // output block at once.
      cipher.update(in, inOff, blockSize, out, outOff);
    } catch (ShortBufferException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public final int getBlockSize() {
    return blockSize;
  }
}
