/*
 * Applies CTR mode with the GOST 28147 engine over an interned copy of the S-box table.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.CtrCipher;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;

/**
* Cipher transform backed by CtrCipher; the mode argument is not used.
*
*/

final class GostDecryptor extends CipherTransform {

// fields
private CtrCipher cipher;


public GostDecryptor(final SBox param){
  cipher = new CtrCipher(SBox.intern(param.copyTable()));
}

@Override
public final void init(final int  mode, final byte[] p, final byte[] iv) {
  // Only the key and IV reach CtrCipher, because counter mode applies the same keystream in both
  // directions; a new engine is built on every init.
  cipher.init(new Gost28147Engine(p), iv);
}

@Override
public final void transformInto (final byte[] in, final int inOff,
                              final byte[] result, final int resultOff,
                              final int len) {
    cipher.processBytes(in, inOff, result, resultOff, len);
}

}
