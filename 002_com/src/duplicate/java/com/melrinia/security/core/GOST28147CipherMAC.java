/*
 * Computes a 4-byte authentication code by XORing input bytes little-endian into a 64-bit state
 * (N1 low word, N2 high word) and running the mac-mode cipher cycle over it after every 8 bytes.
 * init must come before update or doFinal. macOff carries a partial block between update calls,
 * and doFinal returns N1 and resets the state.
 */
package com.melrinia.security.core;

public final class GOST28147CipherMAC {
  private GOST28147CipherCycle cipherCycle;
  private GOST28147CipherBlock mac = new GOST28147CipherBlock();
  private boolean initialized = false;

  /**
   * Bit offset from 0 to 64, in steps of 8, into the pending partial block; 0 means no bytes are
   * pending.
   */
  private int macOff;

  public GOST28147CipherMAC(GOST28147CipherParams cipherParams) {
    cipherCycle = new GOST28147CipherCycle(cipherParams);
  }

  public void init(GOST28147SecretKey key) {
    cipherCycle.init(key.getIntValue());
    reset();
    initialized = true;
  }

  private void reset() {
    mac.N1 = 0;
    mac.N2 = 0;
    macOff = 0;
  }

  public void update(final byte[] in, int inOff, int inLen) throws IllegalStateException {
    if (!initialized) {
      throw new IllegalStateException("cipher was not initialized");
    }
    // Finishes a block left partial by an earlier call first, so block boundaries stay aligned
    // across calls.
    if (macOff != 0) {
      while (macOff < 32 && inLen-- > 0) {
        mac.N1 ^= (in[inOff++] & 0xff) << macOff;
        macOff += 8;
      }
      while (macOff < 64 && inLen-- > 0) {
        mac.N2 ^= (in[inOff++] & 0xff) << (macOff - 32);
        macOff += 8;
      }
      if (macOff == 64) {
        cipherCycle.encrypt(mac, mac, true);
        macOff = 0;
      }
    }
    if (inLen > 0) {
      // The largest multiple of 8 not above inLen; for example, 11 bytes give one full block here
      // and 3 tail bytes below, leaving macOff at 24.
      int tmp = inLen & ~7;
      int pos = inOff;
      for (int i = inOff; i < pos + tmp; ) {
        mac.N1 ^= (in[i++] & 0xff) | ((in[i++] & 0xff) << 8) 
                | ((in[i++] & 0xff) << 16) | (in[i++] << 24);
        mac.N2 ^= (in[i++] & 0xff) | ((in[i++] & 0xff) << 8) 
                | ((in[i++] & 0xff) << 16) | (in[i++] << 24);
        cipherCycle.encrypt(mac, mac, true);
      }

      pos += tmp;
      tmp = inLen & 7;
      while (macOff < 32 && tmp-- > 0) {
        mac.N1 ^= (in[pos++] & 0xff) << macOff;
        macOff += 8;
      }
      while (tmp-- > 0) {
        mac.N2 ^= (in[pos++] & 0xff) << (macOff - 32);
        macOff += 8;
      }
    }
  }

  public byte[] doFinal() {
    if (!initialized) {
      throw new IllegalStateException("cipher was not initialized");
    }
    // With no pending bytes no encryption runs, so an empty message returns four zero bytes.
    if (macOff != 0) {
      cipherCycle.encrypt(mac, mac, true);
    }
    byte[] ret = new byte[4];
    ret[0] = (byte) mac.N1;
    ret[1] = (byte) (mac.N1 >> 8);
    ret[2] = (byte) (mac.N1 >> 16);
    ret[3] = (byte) (mac.N1 >> 24);
    reset();
    return ret;
  }
}
