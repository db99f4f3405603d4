/*
 * Adapts GOST3411Digest to DigestEngine. The digest is built from the cipher parameter set of a
 * CipherParamSpec and started during construction. update forwards data, and doFinal reverses the
 * result using ParamCache.reverseBlockOrder before handing it back.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3411Digest;

final class Gost3411Engine extends DigestEngine {
   private final GOST3411Digest digest;

   public Gost3411Engine() {
      this(CipherParamSpec.getDefault());
   }

   public Gost3411Engine(ParamSpec spec) {
      CipherParamSpec cipherSpec;
      // Any other ParamSpec falls back to the default set; null does too, because instanceof is
      // false for null.
      if(spec instanceof CipherParamSpec) {
         cipherSpec = (CipherParamSpec)spec;
      } else {
         cipherSpec = CipherParamSpec.getDefault();
      }

      this.config = cipherSpec;
      GOST28147CipherParams cipherParams = GOST28147CipherParams.getParams(this.config.getCipherParamSet());
      this.digest = new GOST3411Digest(cipherParams);
      // Starting with a fresh 32-byte vector makes the engine usable without calling init; a later
      // init replaces it.
      byte[] startVector = new byte[32];
      this.digest.init(startVector);
   }

   @Override
   public final void init(byte[] startVector) {
      this.digest.init(startVector);
   }

   // data is read starting at the given offset
   @Override
   public final void update(byte[] data, int offset, int length) {
      this.digest.update(data, offset, length);
   }

   // returns the hash with its whole byte order reversed
   @Override
   public final byte[] doFinal() {
      byte[] hash = this.digest.doFinal();
      int blockSize = hash.length;
      int length = hash.length;
      // The hash length as block size makes a single block, and passing hash as both source and
      // destination reverses it in place; a hash of 0 or 1 bytes would throw
      // IllegalArgumentException.
      ParamCache.reverseBlockOrder(hash, 0, hash, 0, length, blockSize);
      return hash;
   }
}
