package com.melrinia.security.core;

/**
 * Базовый класс, с общим функционалом для всех классов шифрования данных.
 */
abstract class CipherBase {
  /** Encrypt Mode constant. */
  public static final int ENCRYPT = 0;
  /** Decrypt Mode constant. */
  public static final int DECRYPT = 1;
  /** NoPadding Mode constant. */
  public static final int NO_PADDING = 0;
  /** PKCS7Padding Mode constant. */
  public static final int PKCS7_PADDING = 1;
  /** ISO10126Padding Mode constant. */
  public static final int ISO10126_PADDING = 2;
  /** ISO7816d4Padding Mode constant. */
  public static final int ISO7816D4_PADDING = 3;

  private final BufferedBlockCipher engine;
  private boolean initialized = false;

  /**
   * Конструктор, где параметром является алгоритм шифрования.
   *
   * @param engine алгоритм шифрования
   */
  protected CipherBase(BufferedBlockCipher engine) {
    this.engine = engine;
  }

  /**
   * Инициализация параметров шифрования.
   *
   * @param mode  Encrypt или Decrypt Mode constants
   * @param key   объекты ключа шифрования
   * @param sync  объект вектора инициализации
   * @param padding PKCS7, ISO10126, ISO7816d4, NoPadding Mode constants
   */
  protected final void init2(int mode, byte[] key, byte[] sync, int padding) {
    // The message mentions padding, but only the mode is tested here.
    if ( (mode != ENCRYPT) && (mode != DECRYPT)) {
      throw new IllegalArgumentException("invalid mode or padding specified");
    }
    // Only init2 checks the sync length; initNoSync passes null to the engine.
    if (sync.length != engine.getBlockSize()) {
      throw new IllegalArgumentException("sync must be "
              + engine.getBlockSize() + " byte long");
    }
    // Same set as the NO_PADDING..ISO7816D4_PADDING range checked again in BufferedBlockCipher.
    if ( (padding != NO_PADDING) && (padding != PKCS7_PADDING)
        && (padding != ISO10126_PADDING) && (padding != ISO7816D4_PADDING)) {
      throw new IllegalArgumentException("invalid padding specified");
    }
    engine.init(mode, key, sync, padding);
    // The flag is set only after engine.init returns, so a failing init leaves update and doFinal
    // rejected.
    this.initialized = true;
  }

  /**
   * Инициализация параметров шифрования без вектора инициализации.
   */
  protected final void initNoSync(int mode, byte[] key, int padding) {
    if ( (mode != ENCRYPT) && (mode != DECRYPT)) {
      throw new IllegalArgumentException("invalid mode or padding specified");
    }
    if ( (padding != NO_PADDING) && (padding != PKCS7_PADDING) && (padding != ISO10126_PADDING)
        && (padding != ISO7816D4_PADDING)) {
      throw new IllegalArgumentException("invalid padding specified");
    }
    engine.init(mode, key, null, padding);
    this.initialized = true;
  }

  /**
   * Обработка очередной порции данных.
   */
  public int update(byte[] in, int inOff, byte[] out, int outOff, int len) {
    // The guard duplicates the engine's own, and reports unused instances before any buffer
    // access.
    if (!this.initialized) {
      throw new IllegalStateException("cipher is not initialized");
    }
    return engine.processBytes(in, inOff, out, outOff, len);
  }

  /**
   * Обработка последней порции данных и завершение операции.
   */
  public int doFinal(byte[] in, int inOff, byte[] out, int outOff, int len) {
    if (!this.initialized) {
      throw new IllegalStateException("cipher is not initialized");
    }
    return engine.doFinal(in, inOff, out, outOff, len);
  }

  /**
   * Завершение операции с выводом оставшихся в буфере данных.
   */
  public int doFinal(byte[] out, int outOff) {
    if (!this.initialized) {
      throw new IllegalStateException("cipher is not initialized");
    }
    return engine.doFinal(out, outOff);
  }

}
