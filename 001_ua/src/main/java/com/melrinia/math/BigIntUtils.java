package com.melrinia.math;

import java.math.BigInteger;

public final class BigIntUtils {
   public static final BigInteger ONE = BigInteger.ONE;
   public static final BigInteger TWO = BigInteger.valueOf(2);

   private BigIntUtils() {
   }

   /**
    * Big-endian bytes cut or left-padded with zeros to length; cutting drops leading bytes (the
    * sign byte of BigInteger.toByteArray).
    */
   public static byte[] toFixedLength(byte[] bytes, int length) {
      byte[] result = new byte[length];
      if (bytes.length >= length) {
         // Example: 35 bytes cut to 32 keep bytes 3..34 of the input.
         System.arraycopy(bytes, bytes.length - length, result, 0, length);
      } else {
         // Example: 30 bytes padded to 32 land at offsets 2..31, and offsets 0 and 1 stay zero.
         System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
      }
      return result;
   }
}
