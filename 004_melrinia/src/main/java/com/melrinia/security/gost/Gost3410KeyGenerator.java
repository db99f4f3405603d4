/*
 * Seeds a SecurePRNG with 40 bytes from SecureRandomSource, rebuilds GOST3410Params from the
 * spec's p, q and a byte arrays, and creates a key-pair generator from those parameters and the
 * PRNG.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.GOST3410KeyPairGenerator;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.SecurePRNG;

final class Gost3410KeyGenerator extends KeyGenerator {
   private final GOST3410Params params;
   private final SecurePRNG random;

   public Gost3410KeyGenerator(GostParams spec) {
      byte[] seed = new byte[40];
      SecureRandomSource source = new SecureRandomSource();
      source.nextBytes(seed);
      this.random = new SecurePRNG(seed);
      this.params = GOST3410Params.getParams(spec.getPBytes(), spec.getQBytes(), spec.getABytes());
      new GOST3410KeyPairGenerator(this.params, this.random);
   }
}
