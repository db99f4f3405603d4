package com.melrinia.security.core;

/**
 * Output Feedback mode. The keystream depends only on the key and sync, so encryption and
 * decryption are the same operation.
 */
final class OfbMode implements CipherMode {

  private int blockSize;
  private boolean initialized = false;

  private byte[] iv;
  private byte[] shiftRegister;
  private byte[] keystream;

  private final CipherMode cipher;

  /**
   * OFB (конструктор), где параметром является алгоритм шифрования.
   *
   * @param cipher алгоритм шифрования
   */
  OfbMode(CipherMode cipher) {
    this.cipher = cipher;
    blockSize = cipher.getBlockSize();
    iv = new byte[blockSize];
    shiftRegister = new byte[blockSize];
    keystream = new byte[blockSize];
  }

  /**
   * Инициализация ключом шифрования, режимом ENCRYPT или DECRYPT_MODE.
   *
   * @param mode  Encrypt или Decrypt Mode constants
   * @param key   объект ключа шифрования
   * @param sync  объект вектора инициализации
   */
  @Override
  public final void init(int mode, byte[] key, byte[] sync) {
    if ( (mode != CipherBase.ENCRYPT) && (mode != CipherBase.DECRYPT)) {
      throw new IllegalArgumentException("invalid mode specified");
    }
    if (sync.length != blockSize) {
      throw new IllegalArgumentException("sync must be " + blockSize + " byte long");
    }
    System.arraycopy(sync, 0, this.iv, 0, sync.length);
    // OFB only encrypts the register, so the mode argument is checked but otherwise unused.
    cipher.init(CipherBase.ENCRYPT, key, null);

    // The register starts as the sync; each block replaces it with the last keystream block.
    System.arraycopy(this.iv, 0, shiftRegister, 0, this.iv.length);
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
    if ( (in_off + blockSize) > in.length) {
      throw new IllegalArgumentException("input buffer too short");
    }
    if ( (out_off + blockSize) > out.length) {
      throw new IllegalArgumentException("output buffer too short");
    }
    // keystream is generated before the XOR, so in and out may be the same buffer.
    cipher.processBlock(shiftRegister, 0, keystream, 0);
    for (int i = 0; i < blockSize; i++) {
      out[out_off + i] = (byte) (keystream[i] ^ in[in_off + i]);
    }

    System.arraycopy(shiftRegister, blockSize, shiftRegister, 0, (shiftRegister.length - blockSize));

    // The register is fed back from keystream, not ciphertext, so it is independent of the data. A
    // repeated sync with the same key repeats the keystream.
    System.arraycopy(keystream, 0, shiftRegister, (shiftRegister.length - blockSize), blockSize);
  }
}
