package com.melrinia.security.core;

/**
 * Cipher Feedback mode, как указано в NIST Special Publication 800-38A.
 */
final class CfbMode implements CipherMode {

  private int blockSize;
  private boolean initialized = false;

  private byte[] iv;
  private byte[] shiftRegister;
  private byte[] keystream;

  private CipherMode cipher;
  private int mode;

  /**
   * CFB конструктор, где параметром является алгоритм шифрования.
   *
   * @param cipher алгоритм шифрования
   */
  CfbMode(CipherMode cipher) {
    this.cipher = cipher;
    blockSize = cipher.getBlockSize();
    iv = new byte[blockSize];
    shiftRegister = new byte[blockSize];
    keystream = new byte[blockSize];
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
    // В режиме CFB блочный шифр всегда работает на шифрование,
    // как при шифровании, так и при расшифровании данных.
    cipher.init(CipherBase.ENCRYPT, key, null);

    System.arraycopy(this.iv, 0, shiftRegister, 0, this.iv.length);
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
      encryptBlock(in, in_off, out, out_off);
    } else {
      decryptBlock(in, in_off, out, out_off);
    }
  }

  /**
   * Шифрование блока.
   */
  private void encryptBlock(byte[] in, int in_off, byte[] out, int out_off) {
    if ( (in_off + blockSize) > in.length) {
      throw new IllegalArgumentException("input buffer too short");
    }
    if ( (out_off + blockSize) > out.length) {
      throw new IllegalArgumentException("output buffer too short");
    }
    cipher.processBlock(shiftRegister, 0, keystream, 0);
    for (int i = 0; i < blockSize; i++) {
      out[out_off + i] = (byte) (keystream[i] ^ in[in_off + i]);
    }

    // With a register equal to the block size, both copies move the whole block. The shift makes
    // the register hold the last ciphertext block.
    System.arraycopy(shiftRegister, blockSize, shiftRegister, 0, (shiftRegister.length - blockSize));

    System.arraycopy(out, out_off, shiftRegister, (shiftRegister.length - blockSize), blockSize);
  }

  /**
   * Расшифрование блока.
   */
  private void decryptBlock(byte[] in, int in_off, byte[] out, int out_off) {
    if ( (in_off + blockSize) > in.length) {
      throw new IllegalArgumentException("input buffer too short");
    }
    if ( (out_off + blockSize) > out.length) {
      throw new IllegalArgumentException("output buffer too short");
    }
    cipher.processBlock(shiftRegister, 0, keystream, 0);

    // The shift happens before the XOR, so the ciphertext must be copied into the register first:
    // when in and out alias, the XOR below overwrites it.
    System.arraycopy(shiftRegister, blockSize, shiftRegister, 0, (shiftRegister.length - blockSize));

    System.arraycopy(in, in_off, shiftRegister, (shiftRegister.length - blockSize), blockSize);

    // keystream was computed from the old register before the shift.
    for (int i = 0; i < blockSize; i++) {
      out[out_off + i] = (byte) (keystream[i] ^ in[in_off + i]);
    }
  }

}
