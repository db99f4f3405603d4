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

  /**
   * Пустой ключ (нулевые слова); значение задаётся setKey или setKeyWord0..7.
   */
  public GOST28147SecretKey() {
    keyI = new int[8];
    key = new byte[32];
  }

  final void setKey(byte[] keyBytes) {
    if (keyBytes.length != 32) {
      throw new IllegalArgumentException("key must be 32 byte long");
    }
    key = keyBytes.clone();
    for (int j = 0; j < 8; j++) {
      keyI[j] = Utils.byte2int(keyBytes, j << 2);
    }
  }

  final void setKeyWord0(int w) { setWord(0, w); }
  final void setKeyWord1(int w) { setWord(1, w); }
  final void setKeyWord2(int w) { setWord(2, w); }
  final void setKeyWord3(int w) { setWord(3, w); }
  final void setKeyWord4(int w) { setWord(4, w); }
  final void setKeyWord5(int w) { setWord(5, w); }
  final void setKeyWord6(int w) { setWord(6, w); }
  final void setKeyWord7(int w) { setWord(7, w); }

  /** Sets word i and its 4-byte little-endian group in the byte form. */
  private void setWord(int i, int w) {
    keyI[i] = w;
    int o = i << 2;
    key[o] = (byte) w;
    key[o + 1] = (byte) (w >>> 8);
    key[o + 2] = (byte) (w >>> 16);
    key[o + 3] = (byte) (w >>> 24);
  }

  final void clear() {
    Utils.clean(keyI);
    Utils.clean(key);
  }

  final void free() {
    clear();
  }

  /**
   * Простая замена ГОСТ 28147-89 одного блока (N1 = word0, N2 = word1); tables -- таблицы
   * GOST28147CipherParams.getTables(). При macMode выполняются только 16 циклов (режим имитовставки).
   */
  final void encryptBlock(int[][] tables, WordPair in, WordPair out, boolean macMode) {
    long r = rounds(tables, in.getWord0(), in.getWord1(), macMode ? 2 : 0);
    out.setWord0((int) r);
    out.setWord1((int) (r >>> 32));
  }

  final void decryptBlock(int[][] tables, WordPair in, WordPair out) {
    long r = rounds(tables, in.getWord0(), in.getWord1(), 1);
    out.setWord0((int) r);
    out.setWord1((int) (r >>> 32));
  }

  /** Два блока сразу: (first, second) и (third, fourth). */
  final void encryptWideBlock(int[][] tables, IntQuad in, IntQuad out) {
    long r1 = rounds(tables, in.getFirst(), in.getSecond(), 0);
    long r2 = rounds(tables, in.getThird(), in.getFourth(), 0);
    out.setFirst((int) r1);
    out.setSecond((int) (r1 >>> 32));
    out.setThird((int) r2);
    out.setFourth((int) (r2 >>> 32));
  }

  final void decryptWideBlock(int[][] tables, IntQuad in, IntQuad out) {
    long r1 = rounds(tables, in.getFirst(), in.getSecond(), 1);
    long r2 = rounds(tables, in.getThird(), in.getFourth(), 1);
    out.setFirst((int) r1);
    out.setSecond((int) (r1 >>> 32));
    out.setThird((int) r2);
    out.setFourth((int) (r2 >>> 32));
  }

  /**
   * mode 0: 32-З (K0..K7 three times, then K7..K0); mode 1: 32-Р (K0..K7, then K7..K0 three
   * times); mode 2: 16-З (K0..K7 twice, no final swap). Returns word0 in the low half.
   */
  private long rounds(int[][] t, int n1, int n2, int mode) {
    int[] k = keyI;
    for (int i = 0; i < 32; i += 2) {
      if (mode == 2 && i == 16) {
        return (n1 & 0xffffffffL) | ((long) n2 << 32);
      }
      boolean back = (mode == 0 && i >= 24) || (mode == 1 && i >= 8);
      int j = back ? 7 - (i & 7) : i & 7;
      int j2 = back ? j - 1 : j + 1;
      int x = n1 + k[j];
      n2 ^= t[3][x >>> 24] | t[2][(x >>> 16) & 255] | t[1][(x >>> 8) & 255] | t[0][x & 255];
      x = n2 + k[j2];
      n1 ^= t[3][x >>> 24] | t[2][(x >>> 16) & 255] | t[1][(x >>> 8) & 255] | t[0][x & 255];
    }
    return (n2 & 0xffffffffL) | ((long) n1 << 32);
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
