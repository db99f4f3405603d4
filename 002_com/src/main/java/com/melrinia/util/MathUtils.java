package com.melrinia.util;

import java.math.BigInteger;

/**
 * Various math utilities
 */

public class MathUtils
{
  public static final BigInteger ZERO = new BigInteger("0");
  public static final BigInteger ONE = new BigInteger("1");
  public static final BigInteger TWO = new BigInteger("2");

  private MathUtils()
  {
  }

  /**
   *  Align (fill left byte small array with zeros to fit requested size)
   *  @param  source  byte array presenting big number
   *  @param  size    size of result array
   *  @return aligned byte array
   */
  public static byte [] alignArray( byte source[], int size )
  {
    byte result[] = new byte[size];
    System.arraycopy
    (
      source,
      size - source.length < 0 ? source.length - size : 0,
      result,
      size - source.length < 0 ? 0 : size - source.length,
      size - source.length < 0 ? size : source.length
    );
    return result;
  }


}
