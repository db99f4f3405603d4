/*
 * Holds one shared instance that caches optimization data for signature parameter sets, keyed by
 * their byte values, so a set seen before reuses data produced once. setBufferSize chooses the
 * optimization level and swaps in a new cache when the level changes. At level 0 every caching
 * path turns optimization off instead of using the cache. The cache methods work on parameter
 * objects, while cryptWords and cryptWordsFlagged feed native contexts like those built by
 * createParamContext and createCurveContext. The remaining static helpers are byte utilities, one
 * of them used by Gost3411Engine.
 */
package com.melrinia.security.gost;

import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.GOST3410Params;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class ParamCache {
   /**
    * Created lazily by getInstance on first call; every caller afterwards shares the same cache
    * and level.
    */
   private static ParamCache instance;
   /**
    * Maps keys built from parameter bytes to optimization data; setBufferSize replaces it whenever
    * the level changes.
    */
   private OptDataCache cache;
   /**
    * 0 means no optimization; setBufferSize sets 5 or 6.
    */
   private int level;
   /**
    * Block count from the last setBufferSize call, rounded up; 0 whenever the level is 0.
    */
   int blockCount;

   private ParamCache() {
      new OptDataCache(this);
      this.cache = new OptDataCache(this);
      this.level = 0;
      this.blockCount = 0;
   }

   public static ParamCache getInstance() {
      if(instance == null) {
         instance = new ParamCache();
      }

      return instance;
   }

   // chooses the optimization level and block count from a size given in megabytes
   public final void setBufferSize(int sizeMb) {
      // int arithmetic: 2048 MB or more wraps, e.g. 2048 gives Integer.MIN_VALUE, which lands in
      // the level-0 branch.
      int bytes = sizeMb * 1048576;
      int newLevel;
      int count;
      if(bytes > 0) {
         int blockSize;
         if(bytes < 67108864) {
            newLevel = 5;
            blockSize = 4092;
         } else {
            newLevel = 6;
            blockSize = 8316;
         }

         // Ceiling division: 1 MB is 1048576 bytes, 256 full 4092-byte blocks plus 1024 left over,
         // so 257; 64 MB reaches level 6 and gives 8070 blocks. For the largest positive input,
         // 2047 MB, the sum still fits in an int.
         count = (bytes + blockSize - 1) / blockSize;
      } else {
         newLevel = 0;
         count = 0;
      }

      this.blockCount = count;
      // Only a change of level swaps in a new cache, so data stored at one level is never served
      // at another; repeating the same size keeps existing entries.
      if(this.level != newLevel) {
         new OptDataCache(this);
         this.cache = new OptDataCache(this);
         this.level = newLevel;
      }

   }

   /**
    * At level 0 optimization is switched off on the params. Otherwise the key joins p, q and a
    * decoded as ISO-8859-1, which maps each byte to one char, so equal byte arrays give equal
    * keys. The first params object with a key gets the current level and its data is stored; later
    * ones receive the stored array.
    */
   public final void cacheGost3410Params(GOST3410Params params) {
      if(this.level == 0) {
         params.setOptLevel(0);
      } else {
         String key = new String(params.getP(), StandardCharsets.ISO_8859_1) + new String(params.getQ(), StandardCharsets.ISO_8859_1) + new String(params.getA(), StandardCharsets.ISO_8859_1);
         if(!this.cache.containsKey(key)) {
            params.setOptLevel(this.level);
            this.cache.put(key, params.getOptData());
         } else {
            params.setOptData((byte[])this.cache.get(key));
         }

      }
   }

   /**
    * Same scheme for curve parameters; the key is coefficient A in decimal followed by the bytes
    * of B, the order N and getPc.
    */
   public final void cacheDstu4145Params(DSTU4145ECParams params) {
      if(this.level == 0) {
         params.setOptLevel(0);
      } else {
         String key = String.valueOf(params.getA()) + new String(params.getB(), StandardCharsets.ISO_8859_1) + new String(params.getN(), StandardCharsets.ISO_8859_1) + new String(params.getPc(), StandardCharsets.ISO_8859_1);
         if(!this.cache.containsKey(key)) {
            params.setOptLevel(this.level);
            this.cache.put(key, params.getOptData());
         } else {
            params.setOptData((byte[])this.cache.get(key));
         }

      }
   }

   /**
    * Does nothing unless GostNative.isLoaded() is true; each native result goes through
    * GostNative.checkErrorCode right after its call.
    */
   public final void cryptWords(long[] handles, long context) {
      if(GostNative.isLoaded()) {
         int result;
         byte[] p;
         String key;
         if(this.level == 0) {
            result = GostNative.a(handles, context, this.level);
            GostNative.checkErrorCode(result);
         } else {
            // Buffers of 128, 32 and 128 bytes, the widths createParamContext pads p, q and a to,
            // are passed to GostNative.b and then joined into the cache key.
            p = new byte[128];
            byte[] q = new byte[32];
            byte[] a = new byte[128];
            GostNative.b(context, p, q, a);
            key = new String(p, StandardCharsets.ISO_8859_1) + new String(q, StandardCharsets.ISO_8859_1) + new String(a, StandardCharsets.ISO_8859_1);
            if(!this.cache.containsKey(key)) {
               // On a miss the call with the level comes first, then the one-element array
               // receives the data stored under the key; on a hit the stored array is passed in
               // place of the level.
               byte[][] optData = new byte[1][];
               int optimizeResult = GostNative.a(handles, context, this.level);
               GostNative.checkErrorCode(optimizeResult);
               result = GostNative.a(handles[0], context, optData);
               GostNative.checkErrorCode(result);
               this.cache.put(key, optData[0]);
            } else {
               p = (byte[])this.cache.get(key);
               result = GostNative.a(handles, context, p);
               GostNative.checkErrorCode(result);
            }
         }

      }
   }

   /**
    * Curve counterpart of cryptWords: onb selects which GostNative.a overload receives the
    * buffers, one with a single degree slot and one with five term slots. The key joins coefA,
    * coefB, order and pointPacked in the same order cacheDstu4145Params builds its key.
    */
   public final void cryptWordsFlagged(long[] handles, long context, boolean onb) {
      if(GostNative.isLoaded()) {
         int result;
         if(this.level == 0) {
            result = GostNative.b(handles, context, this.level);
            GostNative.checkErrorCode(result);
         } else {
            int[] onbDegree = new int[1];
            int[] polyTerms = new int[5];
            int[] polyDegree = new int[1];
            int[] coefA = new int[1];
            byte[] coefB = new byte[64];
            byte[] order = new byte[64];
            byte[] pointX = new byte[64];
            byte[] pointY = new byte[64];
            byte[] pointPacked = new byte[64];
            if(onb) {
               GostNative.a(context, onbDegree, coefA, coefB, order, pointX, pointY, pointPacked);
            } else {
               GostNative.a(context, polyTerms, polyDegree, coefA, coefB, order, pointX, pointY, pointPacked);
            }

            String key = String.valueOf(coefA[0]) + new String(coefB, StandardCharsets.ISO_8859_1) + new String(order, StandardCharsets.ISO_8859_1) + new String(pointPacked, StandardCharsets.ISO_8859_1);
            if(!this.cache.containsKey(key)) {
               byte[][] optData = new byte[1][];
               result = GostNative.b(handles, context, this.level);
               GostNative.checkErrorCode(result);
               int exportResult = GostNative.b(handles[0], context, optData);
               GostNative.checkErrorCode(exportResult);
               this.cache.put(key, optData[0]);
            } else {
               pointPacked = (byte[])this.cache.get(key);
               result = GostNative.b(handles, context, pointPacked);
               GostNative.checkErrorCode(result);
            }
         }

      }
   }

   /**
    * Known specs are matched by reference, not content; any other spec sends its own fields. All
    * four values are padded to 64 bytes even when a built-in index is used. The new handle is
    * checked before use, and the final status is checked before the context is returned.
    */
   public static long createCurveContext(CurveParamSpec spec) {
      DSTU4145ECParams params = spec.getParams();
      boolean onb = params.isONB();
      long context = GostNative.l();
      GostNative.checkHandle(context);
      byte[] coefB = padLeft(params.getB(), 64);
      byte[] order = padLeft(params.getN(), 64);
      byte[] pointX = padLeft(params.getPx(), 64);
      byte[] pointY = padLeft(params.getPy(), 64);
      int standardIndex;
      int result;
      if(spec == CurveParamSpec.PARAMS_5) {
         standardIndex = 4;
      } else {
         if(spec == CurveParamSpec.PARAMS_7) {
            standardIndex = 6;
         } else {
            standardIndex = -1;
         }
      }

      if(standardIndex != -1) {
         result = GostNative.b(context, standardIndex);
      } else {
         // When isONB is true the field degree from getM is passed, otherwise the reduction terms
         // from getF.
         if(onb) {
            result = GostNative.a(context, params.getM(), params.getA(), coefB, order, pointX, pointY);
         } else {
            result = GostNative.a(context, params.getF(), params.getA(), coefB, order, pointX, pointY);
         }
      }

      GostNative.checkErrorCode(result);
      return context;
   }

   /**
    * Same pattern as createCurveContext: PARAM_SET_A maps to index 0 and PARAM_SET_C to 1, by
    * reference; any other spec has p and a padded to 128 bytes and q to 32.
    */
   public static long createParamContext(GostParams spec) {
      long context = GostNative.c();
      GostNative.checkHandle(context);
      int standardIndex;
      if(spec == GostParams.PARAM_SET_A) {
         standardIndex = 0;
      } else {
         if(spec == GostParams.PARAM_SET_C) {
            standardIndex = 1;
         } else {
            standardIndex = -1;
         }
      }

      int result;
      byte[] bytes;
      if(standardIndex == -1) {
         bytes = spec.getPBytes();
         byte[] p = padLeft(bytes, 128);
         byte[] qRaw = spec.getQBytes();
         byte[] q = padLeft(qRaw, 32);
         byte[] aRaw = spec.getABytes();
         bytes = padLeft(aRaw, 128);
         result = GostNative.a(context, p, q, bytes);
      } else {
         result = GostNative.a(context, standardIndex);
      }

      GostNative.checkErrorCode(result);
      return context;
   }

   /**
    * A null first array throws NullPointerException at first.length, before regionEquals can turn
    * it into false; two empty arrays compare equal.
    */
   public static boolean bytesEqual(byte[] first, byte[] second) {
      return first.length == second.length && regionEquals(first, 0, second, 0, first.length);
   }

   // compares length bytes starting at firstOffset in first and secondOffset in second
   public static boolean regionEquals(byte[] first, int firstOffset, byte[] second, int secondOffset, int length) {
      try {
         for(int i = 0; i < length; ++i) {
            if(first[firstOffset + i] != second[secondOffset + i]) {
               return false;
            }
         }

         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   /**
    * Little-endian: bytes 01 02 03 04 give 0x04030201 and FF FF FF FF gives -1. b3 needs no mask
    * because the shift by 24 drops its sign-extension bits.
    */
   public static int readIntLE(byte[] data, int offset) {
      byte b0 = data[offset++];
      byte b1 = data[offset++];
      byte b2 = data[offset++];
      byte b3 = data[offset];
      return b3 << 24 | (b1 & 255) << 8 | (b0 & 255) | (b2 & 255) << 16;
   }

   /**
    * Inverse of readIntLE: 0x04030201 is stored as 01 02 03 04 starting at offset, which needs
    * four bytes of room.
    */
   public static void writeIntLE(int value, byte[] data, int offset) {
      int index = offset + 0;
      data[index] = (byte)value;
      index = offset + 1;
      data[index] = (byte)(value >> 8);
      index = offset + 2;
      data[index] = (byte)(value >> 16);
      index = offset + 3;
      data[index] = (byte)(value >> 24);
   }

   // offsets are not applied; copies from index 0 to index 0
   public static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
      // Both arrays need at least length elements; a shorter one throws
      // ArrayIndexOutOfBoundsException partway, leaving dst partly written.
      for(int i = 0; i < length; ++i) {
         dst[i + 0] = src[i + 0];
      }

   }

   // strips leading zero bytes and right-aligns the rest in an array of the given size
   public static byte[] padLeft(byte[] data, int size) {
      int start = 0;

      while(true) {
         int length = data.length;
         if(start >= length) {
            break;
         }

         byte current = data[start];
         if(current != 0) {
            break;
         }

         ++start;
      }

      // Example: {0, 0, 5, 6} with size 3 skips two zeros and copies {5, 6} to position 1, giving
      // {0, 5, 6}. Empty or all-zero input yields size zero bytes. More significant bytes than
      // size makes destPos negative, and System.arraycopy throws.
      byte[] result = new byte[size];
      int destPos = data.length - start;
      destPos = size - destPos;
      int count = data.length - start;
      System.arraycopy(data, start, result, destPos + 0, count);
      return result;
   }

   // reverses the byte order inside each block; offsets are not applied
   public static void reverseBlockOrder(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length, int blockSize) {
      if(blockSize <= 1) {
         StringBuilder message = (new StringBuilder("block size: ")).append(blockSize);
         throw new IllegalArgumentException(message.toString());
      } else if(length % blockSize != 0) {
         throw new IllegalArgumentException("(Length % BlockSize) != 0");
      } else {
         // Each block is swapped from both ends toward the middle, saving the low byte first, so
         // src and dst may be the same array. With blockSize 4 and length 8, bytes 0..7 become 3 2
         // 1 0 7 6 5 4; a length of 0 skips the loop.
         int last = blockSize - 1;
         int srcLow = 0;
         int srcHigh = 0 + last;
         int dstLow = 0;
         int dstHigh = srcHigh;
         int half = blockSize / 2;
         // After the inner loop the low index has advanced half a block; adding half plus the odd
         // remainder lands on the next block start, e.g. blockSize 5 gives half 2 and step 3. The
         // middle byte of an odd block is not written, which keeps it in place when src and dst
         // are the same array.
         int step = half + blockSize % 2;

         for(int end = length + 0; srcHigh < end; ) {
            for(int j = 0; j < half; ++j) {
               byte low = src[srcLow];
               dst[dstLow] = src[srcHigh];
               dst[dstHigh] = low;
               ++srcLow;
               ++dstLow;
               --srcHigh;
               --dstHigh;
            }

            srcLow += step;
            dstLow += step;
            srcHigh = srcLow + last;
            dstHigh = dstLow + last;
         }

      }
   }

   /**
    * Copies the first 16 bytes of each of the first 8 rows into 128 bytes in row order, so
    * blocks[2][5] lands at index 37; shorter input throws ArrayIndexOutOfBoundsException.
    */
   public static byte[] flattenBlocks(byte[][] blocks) {
      byte[] result = new byte[128];

      for(int row = 0; row < 8; ++row) {
         for(int column = 0; column < 16; ++column) {
            result[(row << 4) + column] = blocks[row][column];
         }
      }

      return result;
   }

   /**
    * Both value and q are read as unsigned big-endian. Values not above q, q itself included, come
    * back as an unchanged copy. Larger ones are reduced, and toByteArray gives the minimal signed
    * form, so the length can change or gain a leading zero: q 250 with {0x01, 0xC2} (450) gives
    * {0x00, 0xC8}.
    */
   public static byte[] reduceModQ(byte[] value, GOST3410Params params) {
      BigInteger number = new BigInteger(1, value);
      BigInteger q = new BigInteger(1, params.getQ());
      byte[] result = value.clone();
      int comparison = q.compareTo(number);
      if(comparison < 0) {
         number = number.mod(q);
         result = number.toByteArray();
      }

      return result;
   }

   // clears the bits of the value above the bit length of the curve order minus one
   public static byte[] maskToOrderBits(byte[] value, DSTU4145ECParams params) {
      byte[] result = value.clone();
      int bitLength = 0;
      byte[] order = params.getN();
      int index = 0;
      int length = order.length;

      // Finds the first nonzero byte of the order and counts its significant bits; every byte
      // after it adds 8.
      while(index < length) {
         byte top = order[index];
         if(top != 0) {
            int topBits;
            // Branch search on the byte's value: 0x0B gives 4 bits, 0x40 to 0x7F give 7, and a
            // negative byte (0x80 to 0xFF) gives 8.
            if(top < 8) {
               if(top < 2) {
                  if(top <= 0) {
                     int bits = 0;
                     if(top < 0) {
                        bits = 8;
                     }

                     topBits = bits;
                  } else {
                     topBits = 1;
                  }
               } else {
                  if(top < 4) {
                     topBits = 2;
                  } else {
                     topBits = 3;
                  }
               }
            } else {
               int bits;
               if(top < 32) {
                  if(top < 16) {
                     bits = 4;
                  } else {
                     bits = 5;
                  }

                  topBits = bits;
               } else {
                  if(top < 64) {
                     bits = 6;
                  } else {
                     bits = 7;
                  }

                  topBits = bits;
               }
            }

            // Shift binds looser than subtraction, so this is the number of bytes after index
            // times 8.
            bitLength = order.length - index - 1 << 3;
            bitLength += topBits;
            break;
         }

         ++index;
      }

      // byteIndex counts from the end of the value. Order {0x0B, 0x00} has bit length 12 and
      // byteShift 1, so the second byte from the end keeps its low 3 bits (mask 7) and every
      // earlier byte is zeroed: {0xFF, 0xFF, 0xFF} becomes {0x00, 0x07, 0xFF}, 11 bits.
      int byteShift = bitLength - 1 >>> 3;
      int byteIndex = result.length - byteShift - 1;
      // A value no longer than byteShift bytes gives a negative byteIndex and comes back as an
      // unmasked copy.
      if(byteIndex >= 0) {
         int mask = (1 << (bitLength - 1 & 7)) - 1;
         byte current = result[byteIndex];
         if(mask == 0) {
            mask = 255;
         }

         result[byteIndex] = (byte)(current & mask);

         for(int i = 0; i < byteIndex; ++i) {
            result[i] = 0;
         }
      }

      return result;
   }
}
