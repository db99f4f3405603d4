package com.melrinia.security.core;

public final class GOST28147SecretKey {

  /**
   * Eight little words, read from consecutive 4-byte groups of the key bytes; they are passed to
   * the cipher cycle.
   */
  private int[] keyI;
  private byte[] key;

  /**
   * Трансформирует 32 байта входного массива в секретный ключ ГОСТа
   * 
   * @param keyBytes
   *          входной массив
   * @throws IllegalArgumentException
   *           если входной массив не состоит из 32 байт
   */
  public GOST28147SecretKey(byte[] keyBytes) throws IllegalArgumentException {

    if (keyBytes.length != 32) {
      throw new IllegalArgumentException("key must be 32 byte long");
    }
    keyI = new int[8];
    // The byte form is copied so later changes to the caller's array do not alter this key;
    // getValue also hands out copies.
    key = keyBytes.clone(); // defence against external modification
    for (int j = 0; j < 8; j++) {
      keyI[j] = Utils.byte2int(keyBytes, j << 2);
    }
    validateKey();
  }

  public byte[] getValue() {
    return key.clone();
  }

  /**
   * Получает ключ в виде массива int[]
   * 
   * @return массив int[]
   */
  int[] getIntValue() {
    // Returns the internal array without copying, so package callers must not modify it.
    return keyI;
  }

  /**
   * Специфичные проверки ключа
   * 
   * @throws IllegalArgumentException
   */
  private void validateKey() throws IllegalArgumentException {
    checkForCentralSymmetricKey();
  }

  /**
   * Проверка на центрально-симметричный ключ
   * 
   * @throws IllegalArgumentException
   *           при состоявшейся центральной симметрии ключа
   */
  private void checkForCentralSymmetricKey() throws IllegalArgumentException {
    // The key is rejected only when word i equals word 7-i for all four pairs; any single mismatch
    // accepts it.
    int i = 0, j = 7;
    for (; i < 4; i++, j--) {
      if (keyI[i] != keyI[j]) {
        return;
      }
    }
    throw new IllegalArgumentException("central symmetric key encountered");
  }
}
