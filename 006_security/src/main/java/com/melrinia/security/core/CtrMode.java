package com.melrinia.security.core;

/**
 * Integer Counter mode, как описано в NIST Special Publication 800-38A.
 * Счетчик размером в блок увеличивается на единицу после каждого блока,
 * младший (последний) байт изменяется наиболее быстро.
 */
final class CtrMode implements CipherMode {

  private int blockSize;
  private boolean initialized = false;

  private byte[] iv;
  private byte[] counter;
  private byte[] keystream;

  private final CipherMode cipher;

  /**
   * CTR конструктор, где параметром является алгоритм шифрования.
   *
   * @param cipher алгоритм шифрования
   */
  CtrMode(CipherMode cipher) {
    this.cipher = cipher;
    blockSize = cipher.getBlockSize();
    iv = new byte[blockSize];
    counter = new byte[blockSize];
    keystream = new byte[blockSize];
  }

  /**
   * Метод инициализации режима.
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
    cipher.init(CipherBase.ENCRYPT, key, null);

    // Every init restarts the counter from sync. Reusing a sync with the same key repeats the
    // keystream.
    System.arraycopy(iv, 0, counter, 0, counter.length);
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
   * Шифрование или расшифрование даных из входного блока. Результат записываетяс в выходной буфер.
   *
   * @param in   входной буфер с данными
   * @param in_off смешение во входном массиве (in)
   * @param out  выходной буфер
   * @param out_off смешение в выходном массиве (out)
   */
  @Override
  public final void processBlock(byte[] in, int in_off, byte[] out, int out_off) {
    if (!initialized) {
      throw new IllegalStateException("cipher was not initialized");
    }
    // No length checks here: in and out must each hold keystream.length bytes from their offsets.
    cipher.processBlock(counter, 0, keystream, 0);
    for (int i = 0; i < keystream.length; i++) {
      out[out_off + i] = (byte) (keystream[i] ^ in[in_off + i]);
    }
    // Увеличение счетчика с переносом, начиная с младшего байта
    for (int i = counter.length - 1; (i >= 0) && ( (++counter[i]) == 0); i--) {
    }
  }

}
