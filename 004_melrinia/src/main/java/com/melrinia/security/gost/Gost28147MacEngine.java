/*
 * Adapts GOST28147CipherMAC to the Mac interface. Cipher parameters come from the SBox table, init
 * wraps raw key bytes in a secret key, and update and doFinal pass straight through to the MAC
 * object, so its call-order rules apply unchanged.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.SBox;

import com.melrinia.security.core.GOST28147CipherMAC;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

final class Gost28147MacEngine extends Mac {
   private GOST28147CipherMAC mac;

   public Gost28147MacEngine(SBox spec) {
      GOST28147CipherParams cipherParams = GOST28147CipherParams.getParams(spec.copyTable());
      this.mac = new GOST28147CipherMAC(cipherParams);
   }

   @Override
   public final void init(byte[] key) {
      GOST28147SecretKey secretKey = new GOST28147SecretKey(key);
      this.mac.init(secretKey);
   }

   @Override
   public final void update(byte[] data, int offset, int length) {
      this.mac.update(data, offset, length);
   }

   @Override
   public final byte[] doFinal() {
      return this.mac.doFinal();
   }
}
