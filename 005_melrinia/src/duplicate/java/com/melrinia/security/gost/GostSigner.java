/*
 * Signs and verifies 32-byte hashes with a DsaSigner over the elliptic-curve domain of a
 * GostParameters. setKey readies the engine for signing and setNonce readies it for verifying.
 * processBlock and verify both reverse the hash bytes before use.
 */
package com.melrinia.security.gost;

import com.melrinia.security.cipher.DsaSigner;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.PrivateKey;
import com.melrinia.security.cipher.PrngGenerator;
import com.melrinia.security.cipher.PublicKey2;

/**
* Gost signer implementation.
*/

public final class GostSigner extends AeadCipher {

// fields
private final ECDomain params;
private final DsaSigner engine;

public GostSigner(final GostParameters spec) {
  params = spec.getParams();
  engine = new DsaSigner();
  GostCache.getInstance().cacheConfig(params);
}

@Override
public final void setKey(final byte[] key) {
  // method variable
  final byte[] seed = new byte[40];
  final GostSeeder srs = new GostSeeder();
  srs.setKey(seed);
  final PrngGenerator rand = new PrngGenerator(seed);
  // The raw key is passed through GostCache.maskToWidth with this domain before it becomes the
  // private key.
  final PrivateKey prkey = new PrivateKey(params, GostCache.maskToWidth(key, params));
  engine.initSign(prkey, rand);
}

@Override
public final byte[] processBlock(final byte[] blk) {
  // the 32-byte hash is passed on in reverse byte order
  byte[] temp = new byte[32];
  // Only the first 32 bytes are read, so blk must hold at least 32. For example, blk[0] lands in
  // temp[31] and blk[31] in temp[0].
  for (int i = 0; i < temp.length; i++){
    temp[i] = blk[temp.length-i-1];
  }
  final byte[] result = engine.sign(temp);
  return result;
}

@Override
public final void setNonce(final byte[] coords) {
  // method variable
  final PublicKey2 pkey = new PublicKey2(params, coords);
  GostCache.getInstance().cacheFilter(pkey);
  engine.initVerify(pkey);
}

@Override
public final boolean verify(final byte[] nums, byte[] signature) {
  byte[] temp = new byte[32];
  for (int i = 0; i < temp.length; i++){
    temp[i] = nums[temp.length-i-1];
  }
  return engine.verify(temp, signature);
}

    }
