/*
 * Adapts GOST28147CipherCFB to the Cipher interface. The constructor builds cipher parameters from
 * the SBox table, init wraps the raw key bytes in a GOST28147SecretKey and passes mode and IV
 * through, and crypt forwards buffers, offsets and length unchanged.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.SBox;
import com.melrinia.security.core.GOST28147CipherCFB;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

public final class CfbCipher extends Cipher {
   private GOST28147CipherCFB cipher;

   public CfbCipher(SBox spec) {
      GOST28147CipherParams cipherParams = GOST28147CipherParams.getParams(spec.copyTable());
      this.cipher = new GOST28147CipherCFB(cipherParams);
   }

   @Override
   public final void init(int mode, byte[] key, byte[] iv) {
      GOST28147SecretKey secretKey = new GOST28147SecretKey(key);
      this.cipher.init(mode, secretKey, iv);
   }

   @Override
   public final void crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      this.cipher.crypt(input, inputOffset, output, outputOffset, length);
   }
}
