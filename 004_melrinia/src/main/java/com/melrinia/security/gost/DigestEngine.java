package com.melrinia.security.gost;

import com.melrinia.security.cipher.SBox;

/**
 * Hash engine that subclasses configure through config, a SBox.
 */
public abstract class DigestEngine {
   protected SBox config;

   public abstract void init(byte[] startVector);

   public final void updateAll(byte[] data) {
      int length = data.length;
      this.update(data, 0, length);
   }

   public abstract void update(byte[] data, int offset, int length);

   public abstract byte[] doFinal();
}
