/*
 * Adapts GOST28147CipherECB to the Cipher interface. The constructor derives cipher parameters
 * from the SBox table, init wraps the raw key bytes in a GOST28147SecretKey for the ECB object
 * along with the mode, and crypt forwards buffers, offsets and length unchanged.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.SBox;
import com.melrinia.security.core.GOST28147CipherECB;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;

public final class EcbCipher extends Cipher {
   private GOST28147CipherECB cipher;

   public EcbCipher(SBox spec) {
      GOST28147CipherParams cipherParams = GOST28147CipherParams.getParams(spec.copyTable());
      this.cipher = new GOST28147CipherECB(cipherParams);
   }

   // ECB mode takes no IV
   @Override
   public final void init(int mode, byte[] key, byte[] iv) {
      GOST28147CipherECB ecb = this.cipher;
      GOST28147SecretKey secretKey = new GOST28147SecretKey(key);
      ecb.init(mode, secretKey);
   }

   @Override
   public final void crypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      this.cipher.crypt(input, inputOffset, output, outputOffset, length);
   }
}
