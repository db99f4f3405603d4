/*
 * Adapts the library MAC engine so that callers pass a GostKey box and a plain key array. The call
 * order is: construct with the box, init with the key, update with the data, then doFinal.
 */
package com.melrinia.security.crypto;

import com.melrinia.security.core.GOST28147CipherMAC;
import com.melrinia.security.core.GOST28147SecretKey;

/**
 * GOST 28147-89 imitation insert (MAC) with a 32-byte key; doFinal gives 4 bytes.
 */
public class MacFunction {
   private final GOST28147CipherMAC mac;

   public MacFunction(GostKey params) {
      this.mac = new GOST28147CipherMAC(params.getParams());
   }

   public final void init(byte[] key) {
      // The raw array is wrapped as a secret key object before it reaches the engine.
      this.mac.init(new GOST28147SecretKey(key));
   }

   public final void update(byte[] data, int off, int len) {
      this.mac.update(data, off, len);
   }

   public final byte[] doFinal() {
      return this.mac.doFinal();
   }
}
