/*
 * Encrypts or decrypts in CFB mode with the GOST 28147 engine, using an interned copy of the given
 * S-box table.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.CfbCipher;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.cipher.Gost28147Engine;

// ---- Internal implementations ----

/**
* Cipher transform backed by CfbCipher.
*
*/

final class GostCipher2 extends CipherTransform {

// fields
private CfbCipher cipher;

public GostCipher2(final SBox state){
  cipher = new CfbCipher(SBox.intern(state.copyTable()));
}

@Override
public final void init(final int cmode, final byte[] k, final byte[] iv)
{
  // Each init builds a new engine from the key, so re-keying needs only another init call; cmode
  // is forwarded unchanged.
  cipher.init(cmode, new Gost28147Engine(k), iv);
}

@Override
public final void transformInto (final byte[] in, final int inOff,
                              final byte[] result, final int resultOff,
                              final int len) {
   cipher.processBytes(in, inOff, result, resultOff, len);
}

    }
