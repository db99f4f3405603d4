/*
 * Encrypts or decrypts block by block in ECB mode with the GOST 28147 engine over an interned copy
 * of the S-box table.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.EcbCipher;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;

/**
* Cipher transform backed by EcbCipher; the IV is not used.
*
*/

final class GostEncryptor extends CipherTransform {

// fields
private EcbCipher cipher;

public GostEncryptor(final SBox param){
  cipher = new EcbCipher(SBox.intern(param.copyTable()));
}

@Override
public final void init(final int mode, final byte[] key, final byte[] iv)
{
  // mode is forwarded to EcbCipher, and a fresh engine is built from the key on every init.
  cipher.init(mode, new Gost28147Engine(key));
}

@Override
public final void transformInto (final byte[] input, final int ioff,
                              final byte[] output, final int zoff,
                              final int length) {
   cipher.processBytes(input, ioff, output, zoff, length);
}


    }
