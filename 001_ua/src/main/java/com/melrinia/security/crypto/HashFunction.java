package com.melrinia.security.crypto;

import com.melrinia.security.core.GOST3411Digest;

/**
 * GOST 34.11-94 hash over a GOST 28147 substitution box. init sets the starting hash value, and
 * doFinal returns the 32-byte hash and starts over from that value.
 */
public class HashFunction {
   private final GOST3411Digest digest;

   public HashFunction(GostKey params) {
      // Each HashFunction holds its own digest state.
      this.digest = new GOST3411Digest(params.getParams());
   }

   public final void init(byte[] startHash) {
      this.digest.init(startHash);
   }

   /**
    * Data may come in any number of parts; the hash covers them in the order given.
    */
   public final void update(byte[] data, int off, int len) {
      this.digest.update(data, off, len);
   }

   /**
    * Hashes the whole array.
    */
   public final void update(byte[] data) {
      this.update(data, 0, data.length);
   }

   public final byte[] doFinal() {
      return this.digest.doFinal();
   }
}
