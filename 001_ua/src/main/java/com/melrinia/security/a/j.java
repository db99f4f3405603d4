/*
 * Supplies the pure Java versions of the stream cipher, MAC, hash and random source that
 * CryptoFactory hands out. Each create method builds a new object on every call, so separate
 * callers never share cipher or digest state. The cipher and MAC take their substitution box from
 * the GostKey they are given. The key itself arrives later, through each object's own init.
 */
package com.melrinia.security.a;

import com.melrinia.security.core.EntropyRandomSource;
import com.melrinia.security.core.GOST28147CipherCTR;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;
import com.melrinia.security.core.RandomSource;
import com.melrinia.security.crypto.BaseCipher;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.ECDomainParams;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.HashFunction;
import com.melrinia.security.crypto.MacFunction;

/**
 * The pure Java ("std") crypto factory.
 */
public final class j extends CryptoFactory {

   @Override
   public String getName() {
      // The fixed identifier of this factory among the CryptoFactory implementations.
      return "std";
   }

   /**
    * GOST 28147-89 gamma mode: the sync is encrypted first, then counted up.
    */
   @Override
   public BaseCipher createStreamCipher(GostKey keyParams) {
      // The library cipher is built once here and captured by the wrapper below, so every init
      // call rekeys this same cipher instance.
      final GOST28147CipherCTR cipher = new GOST28147CipherCTR(GOST28147CipherParams.getParams(keyParams.getSBoxes()));
      return new BaseCipher() {
         @Override
         public void init(byte[] key, byte[] sync) {
            // The raw key array is wrapped as a secret key object; the sync goes to the cipher as
            // given.
            cipher.init(new GOST28147SecretKey(key), sync);
         }

         @Override
         public void transformInto(byte[] src, int srcOff, byte[] dest, int destOff, int len) {
            // Writes len transformed bytes from src at srcOff into dest at destOff.
            cipher.crypt(src, srcOff, dest, destOff, len);
         }
      };
   }

   @Override
   public MacFunction createMac(GostKey keyParams) {
      // Only the box is fixed here; the MAC key is supplied afterwards through MacFunction.init.
      return new MacFunction(keyParams);
   }

   /**
    * The hash runs on the substitution box when one is given, otherwise on the default box.
    */
   @Override
   public HashFunction createHashFunction(ECDomainParams params) {
      return new HashFunction(params instanceof GostKey ? (GostKey)params : GostKey.getDefault());
   }

   @Override
   public RandomSource createRandom() {
      return new EntropyRandomSource();
   }
}
