package com.melrinia.security.core;

/**
 * Буферизующая обертка над режимом шифрования с поддержкой дополнения (padding).
 */
final class BufferedBlockCipher {

  private byte[] buffer;
  private int bufferOffset;

  private boolean initialized = false;
  private Padding padding;
  private final CipherMode cipher;
  private int mode;

  /**
   * BufferedBlockCipher (конструктор), где параметром является алгоритм шифрования.
   *
   * @param cipher алгоритм шифрования
   */
  BufferedBlockCipher(CipherMode cipher) {
    this.cipher = cipher;
    this.buffer = new byte[cipher.getBlockSize()];
    this.bufferOffset = 0;
  }

  /**
   * Инициализация ключом шифрования, режимом ENCRYPT или DECRYPT_MODE.
   *
   * @param mode    Encrypt или Decrypt Mode constants
   * @param key     объект ключа шифрования
   * @param sync    объект вектора инициализации
   * @param padding Padding
   */
  final void init(int mode, byte[] key, byte[] sync, int padding) {
    if ( (mode != CipherBase.ENCRYPT) && (mode != CipherBase.DECRYPT)) {
      throw new IllegalArgumentException("invalid mode or padding specified");
    }
    if ( (padding < CipherBase.NO_PADDING) || (padding > CipherBase.ISO7816D4_PADDING)) {
      throw new IllegalArgumentException("invalid padding specified");
    }

    switch (padding) {
      case CipherBase.NO_PADDING:
        this.padding = null;
        break;
      case CipherBase.PKCS7_PADDING:
        this.padding = new PKCS7Padding();
        break;
      case CipherBase.ISO10126_PADDING:
        this.padding = new ISO10126Padding();
        break;
      case CipherBase.ISO7816D4_PADDING:
        this.padding = new ISO7816d4Padding();
        break;
      default:
        throw new IllegalArgumentException("invalid padding specified");
    }
    // Padding is chosen before cipher.init, so a failed mode init still leaves the new padding
    // object set.
    reset();
    cipher.init(mode, key, sync);

    this.mode = mode;
    this.initialized = true;
  }

  /**
   * Метод возвращает размер (в байтах), блока обрабатываемого алгоритмом.
   */
  final int getBlockSize() {
    return cipher.getBlockSize();
  }

  /**
   * Обработка буфера из входного массива. Любое неполное значение блока хранится в буфере и не обрабатывается, пока
   * не прочитаются оставшиеся полные значения блока.
   *
   * @param in   входной буфер с данными
   * @param in_off смешение во входном массиве (in)
   * @param out  выходной буфер, должен быть достаточного размера
   * @param out_off смешение в выходном массиве (out)
   */
  final int processBytes(byte[] in, int in_off, byte[] out, int out_off, int len) {
    if (!initialized) {
      throw new IllegalStateException("cipher is not initialized");
    }
    return processBytesCore(in, in_off, out, out_off, len);
  }

  /**
   * Обработка последней порции данных и завершение операции.
   */
  final int doFinal(byte[] in, int in_off, byte[] out, int out_off, int len) {
    if (!initialized) {
      throw new IllegalStateException("cipher is not initialized");
    }
    int resultLen = 0;
    if (len != 0) {
      resultLen = processBytesCore(in, in_off, out, out_off, len);
    }
    if (padding == null) {
      return flushBuffer(out, (out_off + resultLen));
    }
    return finishWithPadding(out, (out_off + resultLen));
  }

  /**
   * Завершение операции с выводом оставшихся в буфере данных.
   */
  final int doFinal(byte[] out, int out_off) {
    if (!initialized) {
      throw new IllegalStateException("cipher is not initialized");
    }
    if (padding == null) {
      return flushBuffer(out, out_off);
    }
    return finishWithPadding(out, out_off);
  }

  /**
   * Обработка буфера из входного массива. Любое неполное значение блока хранится в буфере и не обрабатывается, пока
   * не прочитаются оставшиеся полные значения блока.
   *
   * @param in   входной буфер с данными
   * @param in_off смешение во входном массиве (in)
   * @param out  выходной буфер, должен быть достаточного размера
   * @param out_off смешение в выходном массиве (out)
   */
  private int processBytesCore(byte[] in, int in_off, byte[] out, int out_off, int len) {
    if (len < 0) {
      throw new IllegalArgumentException("Can't have a negative input length!");
    }
    final int blockSize = cipher.getBlockSize();
    final int total = len + bufferOffset;
    final int remainder = total % buffer.length;
    // With padding, a block that exactly fills the buffer is held back for doFinal. For blockSize
    // 16 and total 32, only 16 bytes are emitted now.
    final int outBytes = ( (remainder == 0) && (padding != null)) ? (total - buffer.length)
                             : (total - remainder);
    if ( (outBytes > 0) && ( (out_off + outBytes) > out.length)) {
      throw new IllegalStateException("output buffer too short");
    }
    int resultLen = 0;

    // First the buffer is topped up and emitted, then whole blocks are taken directly from in.
    final int gapLen = buffer.length - bufferOffset;
    if (len > gapLen) {
      System.arraycopy(in, in_off, buffer, bufferOffset, gapLen);
      cipher.processBlock(buffer, 0, out, out_off);
      resultLen += cipher.getBlockSize();
      bufferOffset = 0;
      len -= gapLen;
      in_off += gapLen;
      // The test is strict, so one full block always stays for the buffer, where padding mode can
      // hold it.
      while (len > buffer.length) {
        cipher.processBlock(in, in_off, out, (out_off + resultLen));
        resultLen += cipher.getBlockSize();
        len -= blockSize;
        in_off += blockSize;
      }
    }
    System.arraycopy(in, in_off, buffer, bufferOffset, len);
    bufferOffset += len;
    // Without padding, a full buffer is emitted at once, because doFinal's flushBuffer expects
    // partial data only.
    if ( (bufferOffset == buffer.length) && (padding == null)) {
      cipher.processBlock(buffer, 0, out, (out_off + resultLen));
      resultLen += cipher.getBlockSize();
      bufferOffset = 0;
    }
    return resultLen;
  }

  /**
   * Обработка остатка буфера без дополнения.
   */
  private int flushBuffer(byte[] out, int out_off) {
    if ( (out_off + bufferOffset) > out.length) {
      throw new IllegalStateException("output buffer too short");
    }
    int resultLen = 0;
    if (bufferOffset != 0) {
      // A partial block is run through the mode anyway; only the first bufferOffset bytes are
      // returned. This suits stream modes such as CTR or OFB.
      cipher.processBlock(buffer, 0, buffer, 0);
      resultLen = bufferOffset;
      bufferOffset = 0;
      System.arraycopy(buffer, 0, out, out_off, resultLen);
    }
    reset();
    return resultLen;
  }

  /**
   * Обработка последнего блока с добавлением или снятием дополнения.
   */
  private int finishWithPadding(byte[] out, int out_off) {
    final int blockSize = cipher.getBlockSize();
    int resultLen = 0;
    if (mode == CipherBase.ENCRYPT) {
      if (bufferOffset == blockSize) {
        // A full buffer produces two blocks, the data plus a whole padding block, so twice the
        // block size is required.
        if ( (out_off + 2 * blockSize) > out.length) {
          reset();
          throw new IllegalStateException("output buffer too short");
        }
        cipher.processBlock(buffer, 0, out, out_off);
        resultLen = cipher.getBlockSize();
        bufferOffset = 0;
      }
      // Padding fills buffer from bufferOffset to the end of the block.
      padding.addPadding(buffer, bufferOffset);
      cipher.processBlock(buffer, 0, out, (out_off + resultLen));
      resultLen += cipher.getBlockSize();
      reset();
    } else {
      // Decryption needs exactly one held block. Processing held back the last full block for this
      // step.
      if (bufferOffset != blockSize) {
        reset();
        throw new IllegalStateException("last block incomplete in decryption");
      }
      cipher.processBlock(buffer, 0, buffer, 0);
      resultLen = cipher.getBlockSize();
      bufferOffset = 0;
      // The removePadding count is taken from the block length, so out receives only the data
      // bytes.
      resultLen -= padding.removePadding(buffer);
      System.arraycopy(buffer, 0, out, out_off, resultLen);
      reset();
    }
    return resultLen;
  }

  /**
   * Очистка внутреннего буфера.
   */
  private void reset() {
    // Zeroes the buffer so plaintext or key-derived data does not linger between operations.
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = 0;
    }
    bufferOffset = 0;
  }

}
