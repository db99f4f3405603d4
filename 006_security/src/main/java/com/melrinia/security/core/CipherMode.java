package com.melrinia.security.core;

/**
 * Интерфейс задает поведения режима шифрования.
 */
interface CipherMode {
  /**
   * Метод инициализации режима.
   */
  void init(int mode, byte[] key, byte[] sync);

  /**
   * Метод шифрования блока.
   */
  void processBlock(byte[] in, int inOff, byte[] out, int outOff);

  /**
   * Метод возвращает размер (в байтах), обрабатываемого блока.
   */
  int getBlockSize();
}
