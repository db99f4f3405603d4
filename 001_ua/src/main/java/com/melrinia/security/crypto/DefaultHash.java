package com.melrinia.security.crypto;

/**
 * GOST 34.11-94 hash on the default substitution box, started from a zero hash value.
 */
final class DefaultHash extends HashFunction {

   DefaultHash() {
      super(GostKey.getDefault());
      // doFinal returns to this value, so one instance can hash one message after another.
      this.init(new byte[32]);
   }
}
