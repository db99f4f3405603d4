package com.melrinia.security.core;

import java.util.Arrays;

/**
 * Сipher Block Chaining mode, как указано в NIST Special Publication 800-38A.
 */
final class CbcMode implements CipherMode {

  private int blockSize;
  private boolean initialized = false;

  private byte[] iv;
  private byte[] chain;
  private byte[] scratch;

  private final CipherMode cipher;
  private int mode;

  /**
   * CBC конструктор, где параметром является алгоритм шифрования.
   *
   * @param cipher алгоритм шифрования
   */
  CbcMode(CipherMode cipher) {
    this.cipher = cipher;
    blockSize = cipher.getBlockSize();
    iv = new byte[blockSize];
    chain = new byte[blockSize];
    scratch = new byte[blockSize];
  }

  /**
   * Инициализация ключом шифрования, режимом ENCRYPT или DECRYPT_MODE.
   *
   * @param mode Encrypt или Decrypt Mode constants
   * @param key   объект ключа шифрования
   * @param iv    объект вектора инициализации
   */
  @Override
  public final void init(int mode, byte[] key, byte[] iv) {
    if ( (mode != CipherBase.ENCRYPT) && (mode != CipherBase.DECRYPT)) {
      throw new IllegalArgumentException("invalid mode specified");
    }
    if (iv.length != blockSize) {
      throw new IllegalArgumentException("sync must be " + blockSize + " byte long");
    }
    System.arraycopy(iv, 0, this.iv, 0, iv.length);
    cipher.init(mode, key, null);

    // chain starts equal to the IV and then always holds the previous ciphertext block.
    System.arraycopy(this.iv, 0, chain, 0, this.iv.length);
    Arrays.fill(scratch, (byte) 0);
    this.mode = mode;
    this.initialized = true;
  }

  /**
   * Метод возвращает размер (в байтах), блока обрабатываемого алгоритмом.
   */
  @Override
  public final int getBlockSize() {
    return blockSize;
  }

  /**
   * Шифрование или расшифрование входного буфера. Выходной буфер должен быть достаточного размера, чтобы вместить
   * результат.
   *
   * @param in   входной буфер с данными
   * @param in_off смешение во входном массиве (in)
   * @param out  выходной буфер, должен быть достаточного размера
   * @param out_off смешение в выходном массиве (out)
   */
  @Override
  public final void processBlock(byte[] in, int in_off, byte[] out, int out_off) {
    if (!initialized) {
      throw new IllegalStateException("cipher was not initialized");
    }
    if (mode == CipherBase.ENCRYPT) {
      if ( (in_off + blockSize) > in.length) {
        throw new IllegalArgumentException("input buffer too short");
      }
      // Plaintext is XORed into chain in place. The output is then copied back, so chain becomes
      // the new ciphertext.
      xorBlock(in, in_off, chain, 0);
      cipher.processBlock(chain, 0, out, out_off);
      // out must have blockSize bytes from out_off. Only the input length is checked here.
      System.arraycopy(out, out_off, chain, 0, chain.length);
    } else {
      if ( (in_off + blockSize) > in.length) {
        throw new IllegalArgumentException("input buffer too short");
      }
      // The ciphertext is saved before decryption, because in and out may be the same buffer.
      System.arraycopy(in, in_off, scratch, 0, blockSize);
      cipher.processBlock(in, in_off, out, out_off);
      xorBlock(chain, 0, out, out_off);
      // Swapping the arrays makes the saved ciphertext the next chain without allocating; the old
      // chain becomes scratch.
      final byte[] tmp = chain;
      chain = scratch;
      scratch = tmp;
    }
  }

  /**
   * Побайтовое сложение по модулю 2 блока из in с блоком в out.
   */
  private void xorBlock(byte[] in, int inOff, byte[] out, int outOff) {
    for (int i = 0; i < blockSize; i++) {
      out[outOff + i] = (byte) (out[outOff + i] ^ in[inOff + i]);
    }
  }

}
