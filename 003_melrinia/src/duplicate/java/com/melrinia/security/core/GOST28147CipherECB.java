/*
 * Encrypts or decrypts independent 64-bit blocks, with the direction fixed by init. crypt packs
 * input bytes into 32-bit words, low byte first, passes them to key.a (the four-argument form for
 * ENCRYPT, the three-argument form for DECRYPT) and unpacks the result into out. It takes 16 bytes
 * at a time through block128 while more than 16 remain, then 8 at a time through block64.
 */
package com.melrinia.security.core;

public final class GOST28147CipherECB {
    public final static int ENCRYPT = 0;
    public final static int DECRYPT = 1;
    private int[][] sBoxes;
    private GOST28147SecretKey key;
    private boolean initialized = false;
    private int mode;
    private m block64 = new m();
    private d block128 = new d();

    public GOST28147CipherECB(GOST28147CipherParams params) {
        sBoxes = params.if_();

    }

    public final void init(int mode, GOST28147SecretKey key)
  {
    if ( (mode != ENCRYPT) && (mode != DECRYPT) )
      throw new IllegalArgumentException("invalid mode specified");
    this.key = key;
    this.mode = mode;
    this.initialized = true;
  }

  public final void crypt(byte in[], int inOff, byte out[], int outOff, int len) throws IllegalStateException,
         IllegalArgumentException {
    if (!initialized)
      throw new IllegalStateException("cipher was not initialized");
    // Only multiples of 8 are accepted, so the 8-byte loop never reads a partial block.
    if ((len & 7) != 0)
      throw new IllegalArgumentException("wrong length specified");
    // Each block is read completely before its output is written, so out may share the array of in
    // at the same or a lower offset.
    if ( (in == out) && (outOff > inOff) )
      throw new IllegalArgumentException("src == dst, condition srcOff >= dstOff is not met");
    int limit = inOff + len;
    // The strict > sends exactly 16 remaining bytes through the 8-byte loop. Example: len 40 gives
    // two 16-byte passes and one 8-byte pass, while len 16 gives two 8-byte passes.
    while ((limit - inOff) > 16) {
      // The top byte needs no mask, because its sign-extended bits are shifted out past bit 31.
      // in[inOff] becomes the low byte of the word.
      block128.a = (in[inOff++] & 0xFF) | ((in[inOff++] & 0xFF) << 8) |
          ((in[inOff++] & 0xFF) << 16) | (in[inOff++] << 24);
      block128.b = (in[inOff++] & 0xFF) | ((in[inOff++] & 0xFF) << 8) |
          ((in[inOff++] & 0xFF) << 16) | (in[inOff++] << 24);
      block128.c = (in[inOff++] & 0xFF) | ((in[inOff++] & 0xFF) << 8) |
          ((in[inOff++] & 0xFF) << 16) | (in[inOff++] << 24);
      block128.d = (in[inOff++] & 0xFF) | ((in[inOff++] & 0xFF) << 8) |
          ((in[inOff++] & 0xFF) << 16) | (in[inOff++] << 24);
      if (mode == ENCRYPT)
        key.a(sBoxes, block128, block128,false);
      else
        key.a(sBoxes, block128, block128);
      out[outOff++] = (byte) block128.a;
      out[outOff++] = (byte) (block128.a >> 8);
      out[outOff++] = (byte) (block128.a >> 16);
      out[outOff++] = (byte) (block128.a >> 24);
      out[outOff++] = (byte) block128.b;
      out[outOff++] = (byte) (block128.b >> 8);
      out[outOff++] = (byte) (block128.b >> 16);
      out[outOff++] = (byte) (block128.b >> 24);
      out[outOff++] = (byte) block128.c;
      out[outOff++] = (byte) (block128.c >> 8);
      out[outOff++] = (byte) (block128.c >> 16);
      out[outOff++] = (byte) (block128.c >> 24);
      out[outOff++] = (byte) block128.d;
      out[outOff++] = (byte) (block128.d >> 8);
      out[outOff++] = (byte) (block128.d >> 16);
      out[outOff++] = (byte) (block128.d >> 24);
    }
    while (inOff < limit) {
      block64.a = (in[inOff++] & 0xFF) | ((in[inOff++] & 0xFF) << 8) |
          ((in[inOff++] & 0xFF) << 16) | (in[inOff++] << 24);
      block64.b = (in[inOff++] & 0xFF) | ((in[inOff++] & 0xFF) << 8) |
          ((in[inOff++] & 0xFF) << 16) | (in[inOff++] << 24);
      if (mode == ENCRYPT)
        key.a(sBoxes, block64, block64,false);
      else
        key.a(sBoxes, block64, block64);
      out[outOff++] = (byte) block64.a;
      out[outOff++] = (byte) (block64.a >> 8);
      out[outOff++] = (byte) (block64.a >> 16);
      out[outOff++] = (byte) (block64.a >> 24);
      out[outOff++] = (byte) block64.b;
      out[outOff++] = (byte) (block64.b >> 8);
      out[outOff++] = (byte) (block64.b >> 16);
      out[outOff++] = (byte) (block64.b >> 24);
    }
  }

}
