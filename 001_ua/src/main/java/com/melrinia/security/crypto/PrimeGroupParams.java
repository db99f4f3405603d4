/*
 * Holds immutable prime-field group parameters: modulus p, subgroup order q and generator g, each
 * kept both as a BigInteger and as a big-endian byte array of minimal length. The three built-in
 * sets are built in the static initializer with checks turned off. The public constructor
 * validates input by bit length, by a Miller-Rabin test on p and q, by whether q divides p-1, and
 * by whether g has order dividing q. Getters hand out copies, matches compares bytes, and equals
 * compares the BigIntegers.
 */
package com.melrinia.security.crypto;

import com.melrinia.math.BigIntUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class PrimeGroupParams implements ECDomainParams {
   private final byte[] generatorBytes;
   private final BigInteger generatorG;
   private final byte[] modulusBytes;
   private final BigInteger modulusP;
   private final byte[] orderBytes;
   private final BigInteger orderQ;
   private static final byte[] modulusBytes1 = new byte[]{-18, -127, 114, -82, -119, -106, 96, -113, -74, -109, 89, -72, -98, -72, 42, 105, -123, 69, 16, -30, -105, 122, 77, 99, -68, -105, 50, 44, -27, -36, 51, -122, -22, 10, 18, -77, 67, -23, 25, 15, 35, 23, 117, 57, -124, 88, 57, 120, 107, -80, -61, 69, -47, 101, -105, 110, -14, 25, 94, -55, -79, -61, 121, -29};
   private static final byte[] orderBytes1 = new byte[]{-104, -111, 94, 126, -56, 38, 94, -33, -51, -93, 30, -120, -14, 72, 9, -35, -80, 100, -67, -57, 40, 93, -43, 13, 114, -119, -16, -84, 111, 73, -35, 45};
   private static final byte[] generatorBytes1 = new byte[]{-98, -106, 3, 21, 0, -56, 119, 74, -122, -107, -126, -44, -81, -34, 33, 39, -81, -83, 37, 56, -76, -74, 39, 10, 111, 124, -120, 55, -75, 13, 80, -14, 6, 117, 89, -124, -92, -98, 80, -109, 4, -42, 72, -66, 42, -75, -86, -79, -114, -66, 44, -44, 106, -61, -40, 73, 91, 20, 42, -90, -50, 35, -30, 28};
   private static final byte[] modulusBytes2 = new byte[]{-43, 0, 17, 104, -14, 127, 30, 75, -73, -74, 55, 6, -80, 101, 16, 89, -74, 76, 53, 4, -31, 43, 53, -57, -10, -62, 89, 98, -38, -47, 76, -93, 118, 23, -21, -76, -89, 15, -117, -42, -48, 108, 90, 2, -122, -24, -70, -123, 105, 81, 107, 54, 125, -32, 53, -65, 95, -128, -25, 100, 33, -51, -20, 45, -36, -48, -106, 125, -92, 120, 68, 44, 50, 83, -90, 87, -88, 50, 20, -126, 20, -110, -51, -52, 71, -10, 81, 58, -84, 88, -26, -29, 122, 75, -48, 10, 76, -46, -121, -87, 56, -89, -30, 125, 103, -105, -19, -5, 93, 111, -84, 26, -26, -12, -13, -103, -102, -101, -117, -32, 9, -84, 124, 87, 106, 17, 85, 61};
   private static final byte[] orderBytes2 = new byte[]{-124, 57, 65, 93, -19, -64, 63, 40, -127, 63, 42, 11, -20, 118, 17, 34, 19, -39, 28, -57, 29, 85, 40, -19, 6, -110, 45, -74, 66, -8, 68, -59};
   private static final byte[] generatorBytes2 = new byte[]{111, -64, 22, -23, -117, 96, 61, 108, -55, -119, 96, 61, -56, 56, -4, -101, -98, -115, 4, -1, -95, -101, 14, -4, -82, -45, 78, 16, 62, -84, -6, 111, -75, 105, -90, -121, 25, 0, 19, -1, -99, -128, 101, 32, -100, -49, -19, 127, -78, -121, 52, 100, -14, 95, -104, -65, -31, 90, 89, -107, 56, -28, -55, -31, 117, 60, -54, 1, -54, -105, 61, 74, -24, -104, 119, -127, -9, 127, -96, -84, 44, -116, 64, 7, -101, 64, -19, 31, -117, 87, 120, -127, -48, -46, 64, 7, 96, -42, 101, -32, 99, -97, 83, -15, 125, -128, 90, 63, -57, -70, -37, -70, -103, -112, -19, -21, 37, -107, -80, 93, 29, -67, -104, -41, -120, -19, 57, -53};
   private static final byte[] modulusBytes3 = new byte[]{-85, -113, 55, -109, -125, 86, 82, -98, -121, 21, 20, -63, -12, -116, 92, -68, -25, 123, 47, 79, -55, -94, 103, 58, -62, -63, 101, 61, -88, -104, 64, -112, -64, -84, 115, 119, 81, 89, -94, 107, -17, 89, -112, -99, 76, -104, 70, 99, 18, 112, -31, 102, 83, -90, 35, 70, 104, -14, -91, 42, 1, -93, -101, -110, 20, -112, -26, -108, -64, -15, 4, -75, -115, 46, 20, -105, 15, -52, -76, 120, -7, -115, 1, -23, 117, -95, 2, -117, -107, 54, -39, 18, -34, 82, 54, -46, -35, 47, -61, -106, -73, 113, 83, 89, 77, 65, 120, 120, 14, 95, 22, -9, 24, 71, 30, 33, 17, -56, -50, 100, -89, -41, -31, -106, -6, 87, 20, 45};
   private static final byte[] orderBytes3 = new byte[]{-68, -64, 44, -96, -50, 79, 7, 83, -20, 22, 16, 94, -27, -43, 48, -86, 0, -45, -97, 49, 113, -124, 42, -78, -61, 52, -94, 107, 95, 87, 110, 15};
   private static final byte[] generatorBytes3 = new byte[]{56, 115, -65, -28, -95, -1, 12, 69, -70, 18, -59, 120, 92, 98, -65, 115, -41, -37, 106, -42, 31, 43, -25, 96, -68, 10, -30, 6, 125, -92, 18, -56, -34, 46, -59, -74, 43, 112, 107, 58, -53, -44, 119, 59, -34, -58, -39, -37, 26, -112, -35, 51, -117, 38, -65, 96, -78, -60, -55, -13, -26, -74, 101, 44, 109, 113, -66, 44, -32, -113, -83, 67, 101, -96, -8, 58, 40, 14, -75, -126, -88, -97, 109, -27, -53, 23, 51, 15, -54, 10, -31, -49, -80, -17, 76, 28, 59, -43, 26, 73, 89, -112, -86, 113, 57, -40, 4, -111, 26, 34, -5, -31, 115, 83, 56, 54, -52, 21, -76, -20, 69, -70, 17, -37, 3, 58, 8, 4};
   public static final PrimeGroupParams PARAMS_SET_1;
   public static final PrimeGroupParams PARAMS_SET_2;
   public static final PrimeGroupParams PARAMS_SET_3;

   /**
    * Inputs are read as unsigned big-endian numbers and always validated; invalid values throw
    * IllegalArgumentException.
    */
   public PrimeGroupParams(byte[] p, byte[] q, byte[] g) {
      this(new BigInteger(1, p), new BigInteger(1, q), new BigInteger(1, g), true);
   }

   private PrimeGroupParams(BigInteger p, BigInteger q, BigInteger g, boolean useChecks) {
      if (useChecks) {
         BigInteger a = g;
         BigInteger qInt = q;
         BigInteger pInt = p;
         int numBits = pInt.bitLength();
         // p passes only with 509 to 512 bits or 1020 to 1024 bits; any other length, such as 513
         // or 1019 bits, is rejected.
         if ((numBits <= 508 || numBits >= 513) && (numBits <= 1019 || numBits >= 1025)) {
            throw new IllegalArgumentException("P out of bound");
         }

         numBits = qInt.bitLength();
         // q must be 254 to 256 bits long.
         if (numBits <= 253 || numBits >= 257) {
            throw new IllegalArgumentException("Q out of bound");
         }

         if (!isProbablePrime(pInt, 80)) {
            throw new IllegalArgumentException("P is definitely composite");
         }

         if (!isProbablePrime(qInt, 80)) {
            throw new IllegalArgumentException("Q is definitely composite");
         }

         BigInteger pm1 = pInt.subtract(BigIntUtils.ONE);
         // q must divide p-1 exactly, so q is a possible subgroup order in the multiplicative
         // group mod p.
         if (pm1.mod(qInt).signum() != 0) {
            throw new IllegalArgumentException("Q is not divider for (P - 1)");
         }

         // BigInteger.compareTo returns exactly -1, 0 or 1, so this requires 1 < g < p-1.
         if (a.compareTo(BigIntUtils.ONE) != 1 || a.compareTo(pm1) != -1) {
            throw new IllegalArgumentException("A is not satisfy condition 1 < A < P - 1");
         }

         // g^q mod p equal to 1 means the order of g divides the prime q, so g generates the
         // subgroup of order q.
         BigInteger aq = a.modPow(qInt, pInt);
         if (aq.compareTo(BigIntUtils.ONE) != 0) {
            throw new IllegalArgumentException("A is not satisfy condition A^Q(mod P) = 1");
         }
      }

      this.modulusP = p;
      this.orderQ = q;
      this.generatorG = g;
      // Each array is sized to (bitLength+7)/8 bytes; a 512-bit p targets 64 bytes, while
      // toByteArray gives 65 because of its leading sign byte.
      this.modulusBytes = BigIntUtils.toFixedLength(p.toByteArray(), (p.bitLength() + 7) / 8);
      this.orderBytes = BigIntUtils.toFixedLength(q.toByteArray(), (q.bitLength() + 7) / 8);
      this.generatorBytes = BigIntUtils.toFixedLength(g.toByteArray(), (g.bitLength() + 7) / 8);
   }

   public static PrimeGroupParams getDefault() {
      return PARAMS_SET_3;
   }

   public final byte[] getModulus() {
      // Returns a fresh copy, so changes made by callers never reach the stored bytes.
      byte[] result = new byte[this.modulusBytes.length];
      KeyEntry.copyBytes(this.modulusBytes, 0, result, 0, this.modulusBytes.length);
      return result;
   }

   public final byte[] getOrder() {
      byte[] result = new byte[this.orderBytes.length];
      KeyEntry.copyBytes(this.orderBytes, 0, result, 0, this.orderBytes.length);
      return result;
   }

   public final byte[] getGenerator() {
      byte[] result = new byte[this.generatorBytes.length];
      KeyEntry.copyBytes(this.generatorBytes, 0, result, 0, this.generatorBytes.length);
      return result;
   }

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof PrimeGroupParams)) {
         return false;
      } else {
         PrimeGroupParams another = (PrimeGroupParams)obj;
         // Two instances are equal when p, q and g match as numbers, whatever object produced
         // them.
         return this.modulusP.equals(another.modulusP) && this.orderQ.equals(another.orderQ) && this.generatorG.equals(another.generatorG);
      }
   }

   /**
    * Byte-wise comparison against the trimmed encodings; an input with a leading zero byte does
    * not match.
    */
   public final boolean matches(byte[] p, byte[] q, byte[] g) {
      return !KeyEntry.bytesEqual(this.modulusBytes, p) ? false : (!KeyEntry.bytesEqual(this.orderBytes, q) ? false : KeyEntry.bytesEqual(this.generatorBytes, g));
   }

   @Override
   public final int hashCode() {
      return super.hashCode();
   }

   // Miller-Rabin test with 40 random bases; the sign of the value is ignored
   private static boolean isProbablePrime(BigInteger value, int certainty) {
      // Writes n-1 as 2^s*d with d odd, then for each random base a in (1, n) computes m = a^d mod
      // n. The base passes when m starts at 1 or reaches n-1 within s-1 squarings, and fails when
      // a squaring gives 1 first or s steps run out. Example: n = 13, s = 2, d = 3, a = 2 gives m
      // = 8, then 64 mod 13 = 12, which is n-1, so the base passes.
      BigInteger n = value.abs();
      if (n.equals(BigIntUtils.TWO)) {
         return true;
      }

      // Even numbers and 1 are rejected here; 2 was already accepted above.
      if (n.testBit(0) && !n.equals(BigIntUtils.ONE)) {
         BigInteger nm1 = n.subtract(BigIntUtils.ONE);
         int s = nm1.getLowestSetBit();
         BigInteger d = nm1.shiftRight(s);
         SecureRandom randm = new SecureRandom();

         for(int i = 0; i < 40; ++i) {
            BigInteger a;
            do {
               // Draws until the base lies strictly between 1 and n.
               a = new BigInteger(n.bitLength(), randm);
            } while(a.compareTo(BigIntUtils.ONE) <= 0 || a.compareTo(n) >= 0);

            int k = 0;

            for(BigInteger m = a.modPow(d, n); (k != 0 || !m.equals(BigIntUtils.ONE)) && !m.equals(n.subtract(BigIntUtils.ONE)); m = m.modPow(BigIntUtils.TWO, n)) {
               if (k > 0 && m.equals(BigIntUtils.ONE) || ++k == s) {
                  return false;
               }
            }
         }

         return true;
      } else {
         return false;
      }
   }

   static {
      // The built-in sets skip validation; parsePrimeParams reaches them through matches.
      PARAMS_SET_1 = new PrimeGroupParams(new BigInteger(1, modulusBytes1), new BigInteger(1, orderBytes1), new BigInteger(1, generatorBytes1), false);
      PARAMS_SET_2 = new PrimeGroupParams(new BigInteger(1, modulusBytes2), new BigInteger(1, orderBytes2), new BigInteger(1, generatorBytes2), false);
      PARAMS_SET_3 = new PrimeGroupParams(new BigInteger(1, modulusBytes3), new BigInteger(1, orderBytes3), new BigInteger(1, generatorBytes3), false);
   }
}
