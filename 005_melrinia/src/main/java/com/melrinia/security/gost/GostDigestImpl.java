/*
 * Computes a keyed 256-bit digest through KeyedDigest256 and permutes the result before returning
 * it.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.SBox;

/**
* Digest processor.
*/

final class GostDigestImpl extends GostDigest2 {

// fields
private final KeyedDigest256 cipher;

public GostDigestImpl(){
  this(SBox.sboxSetA);
}

public GostDigestImpl(final GostParameterSpec cp){
  // Any spec that is not an SBox, including null, falls back to sboxSetA.
  state = cp instanceof SBox?
  (SBox)cp: SBox.sboxSetA;
  cipher = new KeyedDigest256(SBox.intern(state.copyTable()));
  // A sync value is set at construction, so the digest can run before setKey supplies one.
  final byte[] fake = new byte[32];
  cipher.setSync(fake);
}

@Override
public final void setKey(final byte[] k) {
  cipher.setSync(k);
}

@Override
public final void processBytes(final byte[] m, final int loc, final int len) {
  cipher.update(m, loc, len);
}

@Override
public final byte[] doFinal() {
  // method variable
  final byte[] cs = cipher.digest();
  GostCache.permuteBlocks(
    cs, 0, cs, 0, cs.length, cs.length);
  return cs;
}
}
