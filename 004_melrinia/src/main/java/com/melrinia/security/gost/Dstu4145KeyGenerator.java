/*
 * Seeds a SecurePRNG with 40 bytes drawn from SecureRandomSource, then builds a DSTU 4145 key-pair
 * generator from the spec's curve parameters and that PRNG.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.DSTU4145ECKeyPairGenerator;
import com.melrinia.security.core.SecurePRNG;

public final class Dstu4145KeyGenerator extends KeyGenerator {
   private final SecurePRNG random;

   public Dstu4145KeyGenerator(CurveParamSpec spec) {
      byte[] seed = new byte[40];
      SecureRandomSource source = new SecureRandomSource();
      source.nextBytes(seed);
      this.random = new SecurePRNG(seed);
      new DSTU4145ECKeyPairGenerator(spec.getParams(), this.random);
   }
}
