package com.melrinia.security.cipher;

import com.melrinia.security.core.GF2m;

/**
 * generates elliptic-curve key pairs. <br>
 * 
 * Includes:
 * <ul type="circle">
 * <li>Generation of pseudorandom key pairs</li>
 * <li>Calculation of public key from the given value of private key</li>
 * </ul>
 * 
 * In base the class relies on random number generator, that is passed as a
 * reference to the {@link PrngGenerator PrngGenerator} object in the
 * constructor.
 * 
 * Elliptic curve parameters are passed in the constructor.
 * 
 */
public final class EcKeyPairGenerator {
   // //////////////////////////////////////////////////////////////////////////
   // fields
   // //////////////////////////////////////////////////////////////////////////

   // / values of the domain parameters (both user and public key)
   private ECDomain params;
   // / instance of PRNG (provided from the outside)
   private PrngGenerator random;

   // private key of the user
   private PrivateKey privateKey = null;
   // public key of the user
   private PublicKey2 publicKey = null;

   // //////////////////////////////////////////////////////////////////////////
   // methods
   // //////////////////////////////////////////////////////////////////////////

   /**
    * constructor. <br>
    * Sets reference to external PRNG.
    * 
    * @param params
    *           parameters of elliptic-curve
    * @param random
    *           generator of pseudo random numbers used for the private key
    */
   public EcKeyPairGenerator(ECDomain params, PrngGenerator random) {
      this.random = random;
      this.params = params;
   }

   /**
    * Generates a pair: private part and corresponding public part. <br>
    * 
    * In fact the method generates pseudorandom value of private part (but lower
    * then module), and calculates the public part (using generated private part
    * and the domain parameters).
    */
   public final void generate() {
      // private part should lie in the range (interval)
      int valueLen = this.params.getOrderWords().length;
      // Keeping valueBitLen − 1 bits keeps the key below the order. For example, a 163-bit order
      // allows at most 162 bits, which is below 2^162, and the order is at least 2^162.
      int valueBitLen = BigIntCore.bitLength(this.params.getOrderWords());
      int[] value = new int[valueLen];
      // currentValue is never written, so it stays zero, and the loop ends on the first nonzero
      // draw.
      int[] currentValue = new int[valueLen];
      do {
         this.random.nextWords(value);
         // keeps the value shorter than the order; zero values are drawn again
         BigIntCore.maskLowBits(value, valueBitLen - 1);
      } while (BigIntCore.wordsEqual(value, currentValue));
      this.privateKey = new PrivateKey(this.params, value);
      // public component is calculated from private part and domain parameters
      this.publicKey = computePublicKey(this.privateKey);
   }

   /**
    * accessor method to private key.
    * 
    * @return private key if it is already generated
    */
   public final PrivateKey getPrivateKey() {
      // Both keys stay null until generate() runs; asking for either earlier throws
      // IllegalStateException.
      if (this.privateKey != null)
         return this.privateKey;
      else {
         throw new IllegalStateException("key pair were not generated");
      }
   }

   /**
    * accessor method to public key.
    * 
    * @return public key if it is already generated
    */
   public final PublicKey2 getPublicKey() {
      if (this.publicKey != null)
         return this.publicKey;
      else {
         throw new IllegalStateException("key pair were not generated");
      }
   }

   public final ECDomain getParams() {
      return this.params;
   }

   /**
    * computes public key from private key.
    * 
    * @param privateKey
    *           private key
    * @return corresponding public key
    */
   public static PublicKey2 computePublicKey(PrivateKey privateKey) {
      ECDomain domain = privateKey.getDomain();
      // Creating a new multiplier per call keeps static callers from sharing its scratch arrays
      // and tables.
      PointMultiplier multiplier = new PointMultiplier(domain);
      FieldPoint basePoint = domain.getBasePoint();
      int[] privScalar = privateKey.getPrivateScalar();
      FieldPoint multPoint = new FieldPoint(multiplier.getArith().getZero(),
            multiplier.getArith().getZero());
      // multiply leaves the result affine, which the x + y step below relies on.
      multiplier.multiply(basePoint, privScalar, multPoint);
      // the Y-coordinate is replaced by x + y
      FieldPoint tmpPoint = multPoint;
      // tmpPoint is the same object as multPoint. Since −(x, y) = (x, x + y) on this curve form,
      // the stored point is the negative of d·G, in the same form addPoints uses for sign −1.
      GF2m.add(multPoint.getXs(), tmpPoint.getYs(), tmpPoint.getYs());
      return new PublicKey2(domain, multPoint);
   }
}
