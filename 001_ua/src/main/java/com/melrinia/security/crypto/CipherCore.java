package com.melrinia.security.crypto;

/**
 * GOST 28147-89 block encryption on two 32-bit words (32 rounds, key words read little-endian).
 */
final class CipherCore {
   private final byte[][] sBoxes;
   private final int[] roundKeys = new int[8];

   CipherCore(GostKey keyParams) {
      this.sBoxes = keyParams.getSBoxes();
   }

   /**
    * Takes the 32-byte key starting at keyOfs.
    */
   final void setKey(int keyOfs, byte[] key) {
      for(int i = 0; i < 8; ++i) {
         // Word i comes from bytes keyOfs+4i to keyOfs+4i+3, so the key needs 32 bytes from
         // keyOfs.
         this.roundKeys[i] = KeyEntry.readIntLE(key, keyOfs + (i << 2));
      }
   }

   /**
    * Word 0 is N1 and word 1 is N2; in and out may be the same array, because both input words are
    * read before out is written.
    */
   final void encryptBlock(int[] in, int[] out) {
      int n1 = in[0];
      int n2 = in[1];
      for(int round = 0; round < 32; ++round) {
         // Key words 0..7 three times, then 7..0.
         int k = round < 24 ? round & 7 : 7 - (round & 7);
         int tmp = n1;
         n1 = n2 ^ this.round(n1, this.roundKeys[k]);
         n2 = tmp;
      }
      // The last round does not swap the halves.
      out[0] = n2;
      out[1] = n1;
   }

   private int round(int n, int key) {
      // The addition wraps mod 2^32.
      int x = n + key;
      int s = 0;
      for(int i = 0; i < 8; ++i) {
         // Nibble i of x goes through row i, and & 15 keeps only the low four bits of the box
         // entry.
         s |= (this.sBoxes[i][(x >>> (i << 2)) & 15] & 15) << (i << 2);
      }
      // Rotation left by 11 bits.
      return s << 11 | s >>> 21;
   }
}
