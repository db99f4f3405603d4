package com.melrinia.security.crypto;

import com.melrinia.security.core.DSTU4145ECParams;

/**
 * DSTU 4145-2002 curve over a binary field, as key files and certificates give it.
 */
public final class ECDomain implements ECDomainParams {
   /**
    * A shared instance on the DEFAULT_STD_1 curve.
    */
   public static final ECDomain DEFAULT = new ECDomain(DSTU4145ECParams.DEFAULT_STD_1);

   private final DSTU4145ECParams ecParams;

   public ECDomain(DSTU4145ECParams ecParams) {
      this.ecParams = ecParams;
   }

   /**
    * Curve over the optimal normal basis of degree m.
    */
   public ECDomain(int m, byte a, byte[] b, byte[] n, byte[] px, byte[] py) {
      // The arrays go to DSTU4145ECParams.getParams as they are given.
      this(DSTU4145ECParams.getParams(m, a, b, n, px, py));
   }

   /**
    * Curve over the polynomial basis of the field polynomial f.
    */
   public ECDomain(int[] f, byte a, byte[] b, byte[] n, byte[] px, byte[] py) {
      this(DSTU4145ECParams.getParams(f, a, b, n, px, py));
   }

   public final DSTU4145ECParams getEcParams() {
      return this.ecParams;
   }

   @Override
   public final boolean equals(Object obj) {
      // Two domains are equal when their curve parameters are equal, whichever constructor built
      // them. hashCode follows the same parameters, so equals and hashCode agree.
      return obj instanceof ECDomain && this.ecParams.equals(((ECDomain)obj).ecParams);
   }

   @Override
   public final int hashCode() {
      return this.ecParams.hashCode();
   }
}
