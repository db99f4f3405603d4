package com.melrinia.security.crypto;

import com.melrinia.security.core.GOST28147CipherParams;

/**
 * GOST 28147-89 substitution box: eight rows of sixteen 4-bit values, row 0 for the lowest
 * nibble.
 */
public final class GostKey implements ECDomainParams {
   /**
    * Built once from the DEFAULT_1 box and shared through getDefault.
    */
   private static final GostKey DEFAULT = new GostKey(GOST28147CipherParams.DEFAULT_1.getSBox());

   private final GOST28147CipherParams params;

   public GostKey(byte[][] sBoxes) {
      this.params = GOST28147CipherParams.getParams(sBoxes);
   }

   public static GostKey getDefault() {
      return DEFAULT;
   }

   /**
    * Returns a copy of the eight rows.
    */
   public final byte[][] getSBoxes() {
      return this.params.getSBox();
   }

   /**
    * Package-private, so only this package's hash and MAC build their engines from these
    * parameters.
    */
   final GOST28147CipherParams getParams() {
      return this.params;
   }
}
