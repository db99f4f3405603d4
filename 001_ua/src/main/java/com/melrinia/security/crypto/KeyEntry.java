/*
 * Holds one parsed key-container record (codec metadata, encoded key bytes, domain parameters,
 * cipher parameters, certificates), plus static byte helpers used across the package.
 * parseContainer walks a ConfigNode tree: root attributes give version, alias and creation date,
 * and the children "System", "Cipherparams", "Key" and "Certificate" fill the remaining fields.
 * The Key node's algorithm child decides between parsePrimeParams and parseEcParams. The helpers
 * convert little-endian ints, reverse byte blocks, compare arrays and trim or reduce big-endian
 * numbers.
 */
package com.melrinia.security.crypto;

import com.melrinia.security.SignatureWrapper;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.file.melrinia.ConfigNode;
import com.melrinia.security.file.melrinia.KeyStoreCodec;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class KeyEntry {
   private KeyStoreCodec container;
   private byte[] keyData;
   private ECDomainParams params;
   private GostKey cipherParams;
   private Vector<byte[]> certificates;
   private int version;

   /**
    * Each byte is masked with 255 to stop sign extension; bytes {0x78, 0x56, 0x34, 0x12} give
    * 0x12345678. Needs four bytes from startOfs.
    */
   public static int readIntLE(byte[] src, int startOfs) {
      int b0 = src[startOfs++] & 255;
      int b1 = src[startOfs++] & 255;
      int b2 = src[startOfs++] & 255;
      int b3 = src[startOfs] & 255;
      return b0 | b1 << 8 | b2 << 16 | b3 << 24;
   }

   /**
    * Inverse of readIntLE: writes the lowest byte first, so 0x12345678 becomes {0x78, 0x56, 0x34,
    * 0x12}.
    */
   public static void writeIntLE(int src, byte[] dest, int startOfs) {
      dest[startOfs] = (byte)src;
      dest[startOfs + 1] = (byte)(src >> 8);
      dest[startOfs + 2] = (byte)(src >> 16);
      dest[startOfs + 3] = (byte)(src >> 24);
   }

   public static void copyBytes(byte[] src, int startSrcOfs, byte[] dest, int startDestOfs, int count) {
      // the offsets are not applied; copying starts at index 0 in both arrays
      for(int i = 0; i < count; ++i) {
         dest[i] = src[i];
      }

   }

   /**
    * Reverses the byte order inside each blockSize-byte block; with blockSize 4 and length 8,
    * {1,2,3,4,5,6,7,8} becomes {4,3,2,1,8,7,6,5}. length must be a whole number of blocks and
    * blockSize at least 2.
    */
   public static void reverseBlocks(byte[] src, int startSrcOfs, byte[] dest, int startDestOfs, int length, int blockSize) {
      if (blockSize <= 1) {
         throw new IllegalArgumentException("block size: " + blockSize);
      } else if (length % blockSize != 0) {
         throw new IllegalArgumentException("(Length % BlockSize) != 0");
      } else {
         // the offsets are not applied; blocks are processed from index 0
         int startJndx = blockSize - 1;
         int indx = 0;
         int jndx = startJndx;
         int destIndx = 0;
         int destJndx = startJndx;
         int middle = blockSize / 2;
         int offset = middle + blockSize % 2;
         int maxCntr = length;

         while (jndx < maxCntr) {
            for(int cntr = 0; cntr < middle; ++cntr) {
               // Both ends are read before either is written, so src and dest may be the same
               // array.
               byte temp = src[indx];
               dest[destIndx] = src[jndx];
               dest[destJndx] = temp;
               ++indx;
               ++destIndx;
               --jndx;
               --destJndx;
            }

            // Skips past the half already swapped, so indx lands on the next block's first byte.
            indx += offset;
            destIndx += offset;
            jndx = indx + startJndx;
            destJndx = destIndx + startJndx;
         }

      }
   }

   private static boolean regionEquals(byte[] src, int startSrcOfs, byte[] dest, int startDestOfs, int length) {
      // Any exception, such as an index past either array's end, yields false instead of
      // propagating.
      try {
         // compares length bytes starting at startSrcOfs in src and startDestOfs in dest
         for(int i = 0; i < length; ++i) {
            if (src[startSrcOfs + i] != dest[startDestOfs + i]) {
               return false;
            }
         }

         return true;
      } catch (Throwable t) {
         return false;
      }
   }

   public static boolean bytesEqual(byte[] src, byte[] dest) {
      // The length check runs first, so arrays of different sizes never reach regionEquals; two
      // empty arrays are equal.
      return src.length == dest.length && regionEquals(src, 0, dest, 0, src.length);
   }

   /**
    * Packs the first 16 bytes of each of the first 8 rows into one 128-byte array, row i at offset
    * 16*i; row 2, column 5 lands at index 37. src needs at least 8 rows of at least 16 bytes.
    */
   public static byte[] concatBlocks(byte[][] src) {
      byte[] dest = new byte[128];

      for(int i = 0; i < 8; ++i) {
         for(int j = 0; j < 16; ++j) {
            dest[(i << 4) + j] = src[i][j];
         }
      }

      return dest;
   }

   /**
    * Treats b as an unsigned big-endian number and returns a copy; only a value larger than q is
    * reduced. The reduced form comes from BigInteger.toByteArray, so its length can differ from
    * the input's.
    */
   public static byte[] reduceModQ(byte[] b, GOST3410Params params) {
      BigInteger bigIntegerTarget = new BigInteger(1, b);
      BigInteger bigIntegerbase = new BigInteger(1, params.getQ());
      byte[] result = b.clone();
      if (bigIntegerbase.compareTo(bigIntegerTarget) < 0) {
         result = bigIntegerTarget.mod(bigIntegerbase).toByteArray();
      }

      return result;
   }

   /**
    * Keeps only the low bitLen-1 bits of src, where bitLen is the bit length of n, so the result
    * is below 2^(bitLen-1). Example: n of 32 bytes with top byte 0x05 gives bitLen 251, idx 0 for
    * a 32-byte src, and mask 3 on that first byte.
    */
   public static byte[] clearHighBits(byte[] src, DSTU4145ECParams params) {
      byte[] dest = src.clone();
      byte[] n = params.getN();
      int bitLen = 0;

      for(int i = 0; i < n.length; ++i) {
         byte nx = n[i];
         if (nx != 0) {
            int topBits;
            // Finds the bit length of the first nonzero byte; a negative byte has its top bit set
            // and so counts as 8 bits.
            if (nx < 8) {
               if (nx < 2) {
                  topBits = nx < 0 ? 8 : 1;
               } else if (nx < 4) {
                  topBits = 2;
               } else {
                  topBits = 3;
               }
            } else if (nx < 32) {
               if (nx < 16) {
                  topBits = 4;
               } else {
                  topBits = 5;
               }
            } else if (nx < 64) {
               topBits = 6;
            } else {
               topBits = 7;
            }

            bitLen = (n.length - i - 1 << 3) + topBits;
            break;
         }
      }

      int fBitsNumber = bitLen - 1;
      // idx is the highest byte that keeps any of the fBitsNumber low bits. With bitLen 9,
      // fBitsNumber 8 keeps the last byte whole and zeroes the byte before it.
      int idx = dest.length - (fBitsNumber - 1 >>> 3) - 1;
      // When src is too short to reach idx, it is returned unchanged.
      if (idx >= 0) {
         int mask = (1 << (fBitsNumber & 7)) - 1;
         if (mask == 0) {
            mask = 255;
         }

         dest[idx] = (byte)(dest[idx] & mask);
         int i = 0;

         while(i < idx) {
            dest[i++] = 0;
         }
      }

      return dest;
   }

   /**
    * Version 206 is overwritten by parseContainer, which reads the attribute with a default of
    * 201.
    */
   private KeyEntry() {
      this.certificates = null;
      this.version = 206;
   }

   /**
    * cipherParams is not set here and stays null for entries built this way.
    */
   public KeyEntry(KeyStoreCodec container, byte[] keyData, ECDomainParams params, Vector<byte[]> certs) {
      this.certificates = null;
      this.version = 206;
      this.container = container;
      this.keyData = keyData;
      this.params = params;
      new Date();
      this.certificates = certs;
   }

   public KeyStoreCodec getContainer() {
      return this.container;
   }

   public byte[] getKeyData() {
      return this.keyData;
   }

   public ECDomainParams getParams() {
      return this.params;
   }

   public GostKey getCipherParams() {
      return this.cipherParams;
   }

   public int getVersion() {
      return this.version;
   }

   public Vector<byte[]> getCertificates() {
      return this.certificates;
   }

   /**
    * Throws ParseException when "created" does not match dd.MM.yyyy HH:mm. Child nodes with other
    * names are ignored, and a later child of the same kind overwrites the earlier one's fields,
    * except certificates, which accumulate in document order.
    */
   public static KeyEntry parseContainer(ConfigNode node) throws ParseException {
      KeyEntry result = new KeyEntry();
      result.version = node.getAttribute("version", 201);
      result.container = new KeyStoreCodec();
      result.container.alias = node.getAttribute("alias");
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      sdf.parse(node.getAttribute("created"));
      result.container.date = sdf.parse(node.getAttribute("created"));
      Enumeration e = node.children();

      while(e.hasMoreElements()) {
         ConfigNode child = (ConfigNode)e.nextElement();
         String nodeName = child.getName();
         String stringVal;
         if ("System".equals(nodeName)) {
            // A missing or non-numeric id ends up as format -1.
            stringVal = child.getAttribute("id", "-1");

            try {
               result.container.format = Integer.parseInt(stringVal);
            } catch (NumberFormatException ex) {
               result.container.format = -1;
            }

            result.container.comment = child.getAttribute("name", "");
         } else if ("Cipherparams".equals(nodeName)) {
            stringVal = child.getAttribute("name");
            // Only this exact name is read; otherwise cipherParams stays null.
            if (stringVal.equals("GOST 28147-89")) {
               stringVal = child.getAttribute("value");
               result.cipherParams = new GostKey(SignatureWrapper.splitBlocks(stringVal));
            }
         } else if ("Key".equals(nodeName)) {
            // Long.parseLong throws NumberFormatException on a non-numeric id; if the Key node has
            // no algorithm child, findChild returns null and the next line fails.
            result.container.serial = Long.parseLong(child.getAttribute("id"));
            result.keyData = SignatureWrapper.hexToBytes(child.getAttribute("encoded"));
            ConfigNode algNode = findChild(child, "algorithm");
            String algName = algNode.getAttribute("name");
            // Both "GOST" and "GOST R 34.10-94" use prime-group parameters, "DSTU 4145-2002" uses
            // curve parameters, and any other name throws with that name as the message.
            if ("GOST".equals(algName)) {
               result.params = parsePrimeParams(algNode);
            } else if ("GOST R 34.10-94".equals(algName)) {
               result.params = parsePrimeParams(algNode);
            } else {
               if (!"DSTU 4145-2002".equals(algName)) {
                  throw new RuntimeException(algName);
               }

               result.params = parseEcParams(algNode);
            }
         } else if ("Certificate".equals(nodeName)) {
            stringVal = child.getAttribute("value");
            // The vector is created on the first certificate, so it remains null when the
            // container has none.
            if (result.certificates == null) {
               result.certificates = new Vector<>();
            }

            result.certificates.add(SignatureWrapper.hexToBytes(stringVal));
         }
      }

      return result;
   }

   /**
    * Collects the "param" children into Properties, where a later duplicate name replaces the
    * earlier one. If P, Q or A is missing, the default set is returned. Byte-equal matches reuse
    * the built-in instances without validation; any other values go through the checking
    * constructor, which can throw IllegalArgumentException.
    */
   private static PrimeGroupParams parsePrimeParams(ConfigNode algNode) {
      Properties props = new Properties();
      Enumeration e = algNode.children();

      while(e.hasMoreElements()) {
         ConfigNode child = (ConfigNode)e.nextElement();
         if ("param".equals(child.getName())) {
            String paramName = child.getAttribute("name");
            String paramValue = child.getAttribute("value");
            props.put(paramName, paramValue);
         }
      }

      String pStr = props.getProperty("P");
      String qStr = props.getProperty("Q");
      String aStr = props.getProperty("A");
      if (pStr != null && qStr != null && aStr != null) {
         byte[] pBytes = SignatureWrapper.hexToBytes(pStr);
         byte[] qBytes = SignatureWrapper.hexToBytes(qStr);
         byte[] aBytes = SignatureWrapper.hexToBytes(aStr);
         if (PrimeGroupParams.PARAMS_SET_1.matches(pBytes, qBytes, aBytes)) {
            return PrimeGroupParams.PARAMS_SET_1;
         } else if (PrimeGroupParams.PARAMS_SET_2.matches(pBytes, qBytes, aBytes)) {
            return PrimeGroupParams.PARAMS_SET_2;
         } else {
            return PrimeGroupParams.PARAMS_SET_3.matches(pBytes, qBytes, aBytes) ? PrimeGroupParams.PARAMS_SET_3 : new PrimeGroupParams(pBytes, qBytes, aBytes);
         }
      } else {
         return PrimeGroupParams.getDefault();
      }
   }

   /**
    * a is only the first byte of its hex value. isONB is set only by the exact string "true"; that
    * case passes the first int of "m" to ECDomain, and otherwise the whole "f" int array.
    */
   private static ECDomain parseEcParams(ConfigNode algNode) {
      Properties props = new Properties();
      Enumeration e = algNode.children();

      while(e.hasMoreElements()) {
         ConfigNode child = (ConfigNode)e.nextElement();
         if ("param".equals(child.getName())) {
            props.put(child.getAttribute("name"), child.getAttribute("value"));
         }
      }

      byte a = SignatureWrapper.hexToBytes(props.getProperty("a"))[0];
      byte[] b = SignatureWrapper.hexToBytes(props.getProperty("b"));
      byte[] n = SignatureWrapper.hexToBytes(props.getProperty("n"));
      byte[] px = SignatureWrapper.hexToBytes(props.getProperty("Px"));
      byte[] py = SignatureWrapper.hexToBytes(props.getProperty("Py"));
      boolean isONB = false;
      String value = props.getProperty("isONB");
      if (value != null) {
         isONB = value.equals("true");
      }

      ECDomain result;
      if (isONB) {
         int[] t = SignatureWrapper.hexToInts(props.getProperty("m"));
         result = new ECDomain(t[0], a, b, n, px, py);
      } else {
         int[] f = SignatureWrapper.hexToInts(props.getProperty("f"));
         result = new ECDomain(f, a, b, n, px, py);
      }

      return result;
   }

   /**
    * Returns the first direct child with that name, or null when there is none.
    */
   private static ConfigNode findChild(ConfigNode node, String nodeName) {
      Enumeration e = node.children();

      while(e.hasMoreElements()) {
         ConfigNode c = (ConfigNode)e.nextElement();
         if (nodeName.equals(c.getName())) {
            return c;
         }
      }

      return null;
   }
}
