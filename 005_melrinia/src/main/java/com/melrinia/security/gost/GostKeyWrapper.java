package com.melrinia.security.gost;

import com.melrinia.security.cipher.EcKeyPairGenerator;
import com.melrinia.security.cipher.PrivateKey;
import com.melrinia.security.cipher.PrngGenerator;
import com.melrinia.security.cipher.PublicKey2;

/**
* Key pair generator over elliptic curve parameters.
*/

public final class GostKeyWrapper extends GostPrng {

// fields
private final PrngGenerator random;
private final EcKeyPairGenerator engine;

public GostKeyWrapper(final GostParameters params) {
  // method variable
  final byte[] seed = new byte[40];
  final GostSeeder srs = new GostSeeder();
  srs.setKey(seed);
  random = new PrngGenerator(seed);
  // The PRNG built here is shared with the key pair generator, so setSeed affects later pairs.
  engine = new EcKeyPairGenerator(params.getParams(), random);
}

/**
* Supplies bytes to the random generator's seed.
*
* @param arr the seed bytes
*/
@Override
public final void setSeed(final byte[] arr) {
  random.reseed(arr);
}

/**
* Generates a new key pair.
*/
@Override
public final void reseed() {
  engine.generate();
}

/**
* Returns the private key of the generated pair.
*
* @return the encoded private key
*/
@Override
public final byte[] getSeed() {
  return engine.getPrivateKey().getEncoded();
}

@Override
public final byte[] getState() {
  return engine.getPublicKey().getEncodedCompressed();
}

@Override
public final byte[] generate(byte[] challenge) {
  // The challenge is trimmed to the order width as a copy. The generated pair is not used, and
  // only the compressed public key for the challenge is returned.
  challenge = GostCache.maskToWidth(challenge, engine.getParams());
  final PrivateKey prkey = new PrivateKey(engine.getParams(), challenge);
  final PublicKey2 puk = EcKeyPairGenerator.computePublicKey(prkey);
  return puk.getEncodedCompressed();
}

    }
