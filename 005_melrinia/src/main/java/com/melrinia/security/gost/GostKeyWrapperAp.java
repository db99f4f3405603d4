package com.melrinia.security.gost;

import com.melrinia.security.cipher.DomainParameters;
import com.melrinia.security.cipher.PrivateKeyParams;
import com.melrinia.security.cipher.PrngGenerator;
import com.melrinia.security.cipher.PublicKeyParams;
import com.melrinia.security.cipher.SigningKeyPair;

/**
* Key pair generator over group domain parameters.
*/

final class GostKeyWrapperAp extends GostPrng {

// fields
private final PrngGenerator random;
private final DomainParameters params;
private final SigningKeyPair engine;

public GostKeyWrapperAp(final GostDomainParams spec) {
  final byte[] entropy = new byte[40];
  final GostSeeder srs = new GostSeeder();
  srs.setKey(entropy);
  random = new PrngGenerator(entropy);
  // The domain is built once here and reused by generate for the order reduction.
  params = DomainParameters.create(
    spec.getPBytes(), spec.getQBytes(), spec.getABytes());
  // The PRNG built here is shared with SigningKeyPair, so setSeed affects later pairs.
  engine = new SigningKeyPair(params, random);
}

/**
* Supplies bytes to the random generator's seed.
*
* @param b the seed bytes
*/
@Override
public final void setSeed(final byte[] b){
  random.reseed(b);
}

/**
* Generates a new key pair.
*/
@Override
public final void reseed(){
  engine.generate();
}

/**
* Returns the private key of the generated pair.
*
* @return the encoded private key
*/
@Override
public final byte[] getSeed(){
  return engine.getPrivateKey().toBytes();
}

/**
* Returns the public key of the generated pair.
* @return the encoded public key
*/
@Override
public final byte[] getState(){
  return engine.getPublicKey().toBytes();
}

/**
* Computes the public key for the given private key value.
* @param challenge the private key value, reduced modulo the subgroup order
* @return the encoded public key
*/
@Override
public final byte[] generate(byte[] challenge){
  // A value not above the subgroup order passes through as a copy. Larger values are reduced, and
  // toByteArray may add a leading zero byte. The generated pair is not used here.
  challenge = GostCache.reduceModOrderParams(challenge, params);
  PrivateKeyParams prkey = new PrivateKeyParams(params, challenge);
  PublicKeyParams puk = SigningKeyPair.derivePublicKey(prkey);
  return puk.toBytes();
}

  }
