/*
 * Static helpers with no shared state: they convert between ints or longs and bytes in little- or
 * big-endian order, and between byte arrays and int-word arrays that keep the most significant
 * word at index 0. They also add multi-word numbers, read and set single bits, copy arrays and
 * zero them.
 */
package com.melrinia.security.core;

final public class Utils {
  /**
   * Little-endian: data[offset] is the lowest byte, so bytes 0x78, 0x56, 0x34, 0x12 give
   * 0x12345678. The top byte needs no mask because shifting by 24 drops its sign-extended bits.
   */
  public static int byte2int(byte[] data, int offset) {
    return (data[offset++] & 0xff) | ((data[offset++] & 0xff) << 8)
            | ((data[offset++] & 0xff) << 16) | ((data[offset]) << 24);
  }

  public static void int2byte(int a, byte[] data, int offset) {
    data[offset++] = (byte) a;
    a >>= 8;
    data[offset++] = (byte) a;
    a >>= 8;
    data[offset++] = (byte) a;
    a >>= 8;
    data[offset] = (byte) a;
  }

  public static byte[] int2byteBE(int val) {
    final byte[] out = new byte[4];
    for (int i = 0; i < 4; i++) {
      // Shifts are 24, 16, 8 and 0 bits (8 * (3 - i)), so out[0] holds the most significant byte,
      // as in long2byteBE. Example: 0x12345678 gives 0x12, 0x34, 0x56, 0x78.
      out[i] = (byte) (val >>> 8 * (3 - i));
    }
    return out;
  }

  public static byte[] long2byteBE(long a) {
    final byte[] b = new byte[8];
    for (int i = 0; i < 8; i++) {
      // Shifts are 56 down to 0, so b[0] holds the most significant byte.
      b[i] = (byte) (a >>> 8 * (7 - i));
    }
    return b;
  }

  /**
   * Returns 0 for level 0 or above 20, otherwise level plus one, so 5 gives 6.
   */
  public static int getWidthByOptLevel(int optLevel) {
    if ( (optLevel == 0) || (optLevel > 20)) {
      return 0;
    }
    return optLevel + 1;
  }

  /**
   * Right-aligns sourceArr in destArr and zeroes the leading slots. A source of 2 words into a
   * destination of 5 gives three zeros, then the source. destArr must be at least as long as
   * sourceArr.
   */
  public static void copy(int[] sourceArr, int[] destArr) {
    final int base = sourceArr.length;
    final int destLen = destArr.length;
    final int offset = destLen - base;
    for (int i = 0; i < offset; i++) {
      destArr[i] = 0;
    }
    System.arraycopy(sourceArr, 0, destArr, offset, base);
  }

  public static long[] copy(long[] arrayToCopy) {
    final long[] result = new long[arrayToCopy.length];
    System.arraycopy(arrayToCopy, 0, result, 0, result.length);
    return result;
  }

  public static int[] copy(int[] arrayToCopy) {
    final int[] result = new int[arrayToCopy.length];
    System.arraycopy(arrayToCopy, 0, result, 0, result.length);
    return result;
  }

  public static byte[] copy(final byte[] arrayToCopy) {
    final byte[] result = new byte[arrayToCopy.length];
    System.arraycopy(arrayToCopy, 0, result, 0, result.length);
    return result;
  }

  /**
   * Skips leading zero bytes and right-aligns the rest in a new array: {0,0,7,9} with size 3 gives
   * {0,7,9}. The nonzero part must fit in sizeInbytes.
   */
  public static byte[] justifyArray(byte[] arr, int sizeInbytes) {
    int i;
    for (i = 0; i < arr.length; i++) {
      if (arr[i] != 0) {
        break;
      }
    }
    final byte[] res = new byte[sizeInbytes];
    System.arraycopy(arr, i, res, sizeInbytes - arr.length + i, arr.length - i);
    return res;
  }

  public static byte[] toByteArray(int[] prop, int sizeInbytes) {
    final byte[] bytes = new byte[sizeInbytes];
    toByteArray(prop, bytes);
    return bytes;
  }

  /**
   * Writes words big-endian from the end of bytes. The loop stops at vi 0, so prop[0] is written
   * byte by byte and cut to the room left. Any bytes still left at the front become zero. Example:
   * {1, 0x0A0B0C0D} into 6 bytes gives {0,1,0A,0B,0C,0D}.
   */
  public static void toByteArray(int[] prop, byte[] bytes) {
    int bi = bytes.length - 1;
    int vi = prop.length - 1;
    while ( (vi > 0) && (bi >= 3)) {
      final int val = prop[vi--];
      bytes[bi--] = (byte) val;
      bytes[bi--] = (byte) (val >>> 8);
      bytes[bi--] = (byte) (val >>> 16);
      bytes[bi--] = (byte) (val >> 24);
    }
    for (int i = 0; (bi >= 0) && (i < 32); i += 8) {
      bytes[bi--] = (byte) (prop[vi] >>> i);
    }
    for (; bi >= 0; bi--) {
      bytes[bi] = 0;
    }
  }

  public static int[] fromByteArray(byte[] bytes, int fixedSize) {
    int i;
    for (i = 0; i < bytes.length; i++) {
      if (bytes[i] != 0) {
        break;
      }
    }
    // Counts the words needed for the bytes after leading zeros, rounded up, so 5 bytes need
    // (5+3)>>>2 = 2 words.
    final int size = (bytes.length - i + 3) >>> 2;
    final int[] prop = new int[fixedSize > size ? fixedSize : size];
    fromByteArray(bytes, prop);
    return prop;
  }

  public static void fromByteArray(byte[] bytes, int[] prop) {
    int vi = prop.length - 1;
    int bi = bytes.length - 1;
    // Stopping at bi >= 4 leaves 1 to 4 front bytes for the tail loop. With 8 bytes, bytes 4..7
    // form the last word and bytes 0..3 go to the tail.
    for (; (bi >= 4) && (vi >= 0); bi -= 4) {
      prop[vi--] = (bytes[bi] & 0xff)
              | ((bytes[bi - 1] & 0xff) << 8)
              | ((bytes[bi - 2] & 0xff) << 16)
              | ((bytes[bi - 3] & 0xff) << 24);
    }
    // Words above vi are zeroed, and the leftover bytes are ORed into prop[vi], lowest byte at
    // shift 0.
    if (vi >= 0) {
      for (int i = 0; i <= vi; i++) {
        prop[i] = 0;
      }
      for (int i = 0; bi >= 0; bi--, i += 8) {
        prop[vi] |= (bytes[bi] & 0xff) << i;
      }
    }
  }

  /**
   * Counts leading zero words but always leaves at least one for a non-empty array, so {0,0,5} and
   * {0,0} both give 1. An empty array gives 0.
   */
  public static int wordLength(int[] words) {
    int count = 0;
    int index = words.length - 1;

    while (count < index && words[count] == 0) {
      count++;
    }
    return (index + 1) - count;
  }

  public static int byteLength(byte[] bytes) {
    int count = 0;
    int index = bytes.length - 1;

    while (count < index && bytes[count] == 0) {
      count++;
    }
    return (index + 1) - count;
  }

  public static void clean(long[] data) {
    if (data != null) {
      for (int i = data.length - 1; i >= 0; i--) {
        data[i] = 0;
      }
    }
  }

  public static void clean(int[] data) {
    if (data != null) {
      for (int i = data.length - 1; i >= 0; i--) {
        data[i] = 0;
      }
    }
  }

  public static void clean(byte[] data) {
    if (data != null) {
      for (int i = data.length - 1; i >= 0; i--) {
        data[i] = 0;
      }
    }
  }

  /**
   * Bits are numbered from the low bit of each byte, so pos 10 is bit 2 of message[1].
   */
  public static int getBit(byte[] message, int pos) {
    return (message[pos >> 3] >> (pos & 7) & 1);
  }

  /**
   * Clears the bit before ORing, so value should be 0 or 1.
   */
  public static void setBit(byte[] message, int pos, int value) {
    message[pos >> 3] &= ~(1 << (pos & 7));
    message[pos >> 3] |= value << (pos & 7);
  }

  /**
   * Adds from the last index, the least significant word, toward index 0, passing the carry in the
   * upper half of n. A carry out of index 0 is lost. Z may be X or Y, since each index is read
   * before it is written.
   */
  public static void addInt(int[] X, int[] Y, int count, int[] Z) {
    count--;
    long n = 0;
    for (; count >= 0; count--) {
      n = (n >>> 32) + (0xffffffffL & X[count]) + (0xffffffffL & Y[count]);
      Z[count] = (int) n;
    }
  }

  public static void addInt(int[] X, int xOff, int[] Y, int yOff, int count, int[] Z, int zOff) {
    count--;
    long n = 0;
    for (; count >= 0; count--) {
      n = (n >>> 32) + (0xffffffffL & X[count + xOff]) + (0xffffffffL & Y[count + yOff]);
      Z[count + zOff] = (int) n;
    }
  }

  public static void intToBigEndian(int n, byte[] bs, int off) {
    for (int i = 0; i < 4; i++) {
      bs[off + i] = (byte) (n >>> (24 - (i << 3)));
    }
  }

  public static void longToBigEndian(long n, byte[] bs, int off) {
    intToBigEndian( (int) (n >>> 32), bs, off);
    intToBigEndian( (int) n, bs, off + 4);
  }

  public static int bigEndianToInt(byte[] bs, int off) {
    int n = 0;
    for (int i = 0; i < 4; i++) {
      n |= (bs[off + i] & 0xff) << (24 - (i << 3));
    }
    return n;
  }

  public static long bigEndianToLong(byte[] bs, int off) {
    // Masking the low half stops its sign extension from setting the upper 32 bits.
    return (0xffffffffL & bigEndianToInt(bs, off)) << 32
               | (0xffffffffL & bigEndianToInt(bs, off + 4));
  }

  public static byte[] swap(byte[] data) {
    final byte[] swapped = new byte[data.length];
    for (int i = 0; i < data.length; i++) {
      swapped[swapped.length - i - 1] = data[i];
    }
    return swapped;
  }
}
