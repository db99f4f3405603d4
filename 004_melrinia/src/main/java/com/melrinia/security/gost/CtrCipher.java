/*
 * Adapts GOST28147CipherCTR to the Cipher interface. The constructor builds cipher parameters from
 * the SBox table, init wraps the raw key bytes in a secret key and hands key and IV on, and crypt
 * forwards buffers and offsets directly. GepardFactory also returns this class for OFB requests.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.SBox;
import com.melrinia.security.core.GOST28147CipherCTR;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

public final class CtrCipher extends Cipher {
   private GOST28147CipherCTR cipher;

   public CtrCipher(SBox spec) {
      GOST28147CipherParams cipherParams = GOST28147CipherParams.getParams(spec.copyTable());
      this.cipher = new GOST28147CipherCTR(cipherParams);
   }

   // counter mode works the same in both directions, so the mode is not used
   @Override
   public final void init(int mode, byte[] key, byte[] iv) {
      GOST28147SecretKey secretKey = new GOST28147SecretKey(key);
      this.cipher.init(secretKey, iv);
   }

   @Override
   public final void crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      this.cipher.crypt(input, inputOffset, output, outputOffset, length);
   }
}
