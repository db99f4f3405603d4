package com.melrinia.security.gost;

/**
 * Hash engine that subclasses configure through config, a CipherParamSpec.
 */
public abstract class DigestEngine {
   protected CipherParamSpec config;

   public abstract void init(byte[] startVector);

   public final void updateAll(byte[] data) {
      int length = data.length;
      this.update(data, 0, length);
   }

   public abstract void update(byte[] data, int offset, int length);

   public abstract byte[] doFinal();
}
