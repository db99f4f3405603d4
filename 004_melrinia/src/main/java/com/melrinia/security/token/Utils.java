/*
 * Static byte helpers: a digest truncated to a chosen length, big-endian conversions between int
 * or long values and byte arrays, in-place reversal of a byte range, cp1251 string encoding, and
 * hex encoding and decoding. Each method works only on its arguments, and the constructor throws,
 * so no instance can be built.
 */
package com.melrinia.security.token;

import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;

import java.io.UnsupportedEncodingException;

public class Utils
{
  protected Utils() { throw new UnsupportedOperationException(); }

  /**
   * Hashes all of src with a freshly initialised digest engine and keeps the first length bytes; a
   * length above 32 is rejected, and a negative length fails when ret is allocated.
   */
  private static byte[] getCompressedCode(byte[] src, int length)
  {
    if (length > 32) { throw new IllegalArgumentException("Error: wrong compressor argument length."); }
    CryptoFactory ncf = CryptoFactory.getInstance();
    Digest digestEngine = ncf.getDigestEngine();
    byte iv[] = new byte[32];
    digestEngine.init(iv);
    digestEngine.update(src);
    byte[] digest = digestEngine.doFinal();
    byte[] ret = new byte[length];
    System.arraycopy(digest, 0, ret, 0, length);
    return ret;
  }

  public static byte[] getCompressed8(byte[] src) { return getCompressedCode(src, 8); }

  public static byte[] getCompressed32(byte[] src) { return getCompressedCode(src, 32); }

  public static void swapByteOrder(byte[] mem, int off, int len)
  {
    // The loop bound off+len/2 stops at the middle of the range; for off 0, len 4 it swaps
    // 0<->3 and 1<->2.
    for (int i = off; i < off + len / 2; i++)
    {
      byte swap = mem[i];
      // Each i pairs with its mirror 2*off+len-i-1; for off 2 and len 3 only bytes 2 and 4 swap,
      // and the middle byte 3 stays put.
      mem[i] = mem[2 * off + len - i - 1];
      mem[2 * off + len - i - 1] = swap;
    }
  }

  private static final int INT_MASK = 0xFF;

  public static int getIntValue(byte[] buf) {
    int value = 0;
    if (buf.length != 4) { throw new IllegalStateException("Wrong bytes length"); }
    for (int i = 0; i < 4; i++) {
      // Masking turns the signed byte into 0..255 before shifting, so {0x00,0x00,0x01,0xFF} gives
      // 511; unmasked, 0xFF would be -1 and set every higher bit.
      value |= (buf[i] & INT_MASK) << (8 * (3 - i));
    }
    return value;
  }

  public static byte[] getBytesFromInt(int value) {
    byte[] buf = new byte[4];
    for (int i = 0; i < 4; i++) {
      // Most significant byte first, and the cast keeps only the low 8 bits, so 511 becomes
      // {0x00,0x00,0x01,0xFF}, the inverse of getIntValue.
      buf[i] = (byte) (value >> (8 * (3 - i)));
    }
    return buf;
  }

  /**
   * A long mask makes buf[i] & LONG_MASK a long, so shifts up to 56 happen in 64-bit arithmetic;
   * with an int operand the shift count would be taken modulo 32.
   */
  private static final long LONG_MASK = 0xFF;

  public static long getLongValue(byte[] buf) {
    long value = 0;
    if (buf.length != 8) { throw new IllegalStateException("Wrong bytes length"); }
    for (int i = 0; i < 8; i++) {
      value |= (buf[i] & LONG_MASK) << (8 * (7 - i));
    }
    return value;
  }

  public static byte[] getBytesFromLong(long value) {
    byte[] buf = new byte[8];
    for (int i = 0; i < 8; i++) {
      buf[i] = (byte) (value >> (8 * (7 - i)));
    }
    return buf;
  }

  public static byte[] getBytesFromString(String value) {
    try {
      return value.getBytes("cp1251");
    } catch (UnsupportedEncodingException uee) {
      // fall back to the platform default encoding
    }
    return value.getBytes();
  }

  /**
   * Получить HEX-код массива байт, используя для каждого байта по два HEX-разряда
   *
   * @param bh мавссив байт
   * @return HEX-код массива байт
   */
  public static String bytes2hex(byte[] bh)
  {
    if (bh == null) {
      return null;
    }
    StringBuffer buffer = new StringBuffer(bh.length << 1);
    for (int i = 0; i < bh.length; i++) {
      int n = bh[i] & 0x00ff;
      String s = Integer.toHexString(n);
      // toHexString drops leading zeros, so one-digit values are padded: {0x0A, 0xFF} gives "0AFF"
      // after the final upper-casing.
      if (s.length() == 1) {
        buffer.append('0');
      }
      buffer.append(s);
    }
    return buffer.toString().toUpperCase();
  }

  public static long byte2long(byte[] buf, int startIdx)
  {
    long res = 0;
    for(int i = 0; i < 8; i++)
      res |= (long)(buf[startIdx + (7 - i)] & 0xff) << (i << 3);
    return res;
  }

  public static void long2byte(long l, byte[] buf, int startIdx)
  {
    buf[startIdx + 7] = (byte)l;
    buf[startIdx + 6] = (byte)(l >> 8);
    buf[startIdx + 5] = (byte)(l >> 16);
    buf[startIdx + 4] = (byte)(l >> 24);
    buf[startIdx + 3] = (byte)(l >> 32);
    buf[startIdx + 2] = (byte)(l >> 40);
    buf[startIdx + 1] = (byte)(l >> 48);
    buf[startIdx + 0] = (byte)(l >> 56);
  }

  /**
   * Lower-case counterpart of bytes2hex: {0x0A, 0xFF} gives "0aff", an empty array gives "", and
   * null throws at data.length.
   */
  public static String toHex(byte[] data)
  {
    StringBuffer result = new StringBuffer();
    int len = data.length;
    if (len != 0) {
      String s0 = Integer.toHexString(data[0] & 0xff);
      if (s0.length() == 1)
        result.append('0');
      result.append(s0);
    }
    for (int i = 1; i < len; ++i) {
      String s = Integer.toHexString(data[i] & 0xff);
      if (s.length() == 1)
        result.append('0');
      result.append(s);
    }
    return result.toString();
  }

  public static byte[] fromHex(String hex)
  {
    // Two digits per byte; an odd-length string loses its last digit, so "abc" gives the single
    // byte 0xAB, and a non-hex pair throws NumberFormatException.
    byte[] ret = new byte[hex.length() / 2];
    for (int i = 0; i < ret.length; ++i)
      ret[i] = (byte)Integer.parseInt(hex.substring(i << 1, (i << 1) + 2), 16);
    return ret;
  }

}
