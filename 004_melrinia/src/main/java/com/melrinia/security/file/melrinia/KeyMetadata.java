/*
 * Holds the descriptive fields of one key and the static routines that seal and unseal a keystore
 * blob. In the blob, 32 random probe bytes come first, then an encrypted header, then a 4-byte
 * header MAC, then the encrypted body, and last a 4-byte body MAC. The password and the probe
 * derive the key that opens the header. The header carries the key set that opens the body.
 * writeKeystore builds that layout with OFB mode 0; readHeader and readBody undo it with mode 1
 * and check both MACs.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Mac;
import com.melrinia.security.gost.ParamCache;
import com.melrinia.security.gost.RndGen;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class KeyMetadata {

   public int systemId = -1;
   public String systemName = null;
   public long keypairId = -1;
   public String name = null;
   public Date date = null;

   /**
    * Returns true only when the header decrypts and its MAC matches. A blob shorter than 108 bytes
    * gets a null header, so it yields false, and a MAC mismatch throws IOException, which is
    * swallowed here.
    */
   static boolean isValidKeystore(byte[] key, byte[] password) {
      try {
         KeyDerivation header = readHeader(key, new String(password).toCharArray());
         return header != null;
      } catch (IOException e) {
      }
      return false;
   }

   private static KeyDerivation readHeader(byte[] key, char[] password) throws IOException {
      // 108 is 32 probe bytes plus a 72-byte header plus a 4-byte MAC.
      if (key.length < 108) {
         return null;
      }
      byte[] syncProbe = new byte[32];
      System.arraycopy(key, 0, syncProbe, 0, syncProbe.length);

      KeyDerivation keycipher = new KeyDerivation(syncProbe, password);

      // Only the length of this array is used, which fixes the header at 72 bytes starting at
      // offset 32.
      byte[] encodedHeader = new byte[72];
      byte[] newHeader = cipherOfb(key, 32, encodedHeader.length,
          1, keycipher);
      KeyDerivation header = new KeyDerivation(newHeader);

      // The header MAC sits at offset 104 (32 + 72).
      byte[] oldMac = new byte[4];
      System.arraycopy(key, 32 + encodedHeader.length, oldMac, 0, oldMac.length);
      // The MAC is taken over the decrypted header, so a wrong password gives different plaintext
      // and normally a mismatch.
      byte[] newMac = computeMac(newHeader, 0, newHeader.length, keycipher);
      if (!ParamCache.bytesEqual(newMac, oldMac)) {
         throw new IOException("Header checksum error");
      }
      return header;
   }
   
   /**
    * A blob shorter than 108 bytes gets a null header from readHeader and then fails the length
    * check below with "Not keystore".
    */
   static byte[] readBody(byte[] key, byte[] password) throws IOException {
      KeyDerivation keycipher = readHeader(key, new String(password).toCharArray());
      // There must be at least one body byte between the 108-byte prefix and the trailing MAC; a
      // 120-byte blob, for example, gives an 8-byte body.
      if(key.length <=  4 + 108) {
         throw new IOException("Not keystore"); 
      }
      // The array allocated here only supplies the length; cipherOfb returns the array that is
      // kept.
      byte[] newBody = new byte[key.length - 4 - 108];
      newBody = cipherOfb(key, 108, newBody.length,
          1, keycipher);
      
      byte[] oldMac = new byte[4];
      System.arraycopy(key, key.length - 4, oldMac, 0, oldMac.length);
      byte[] newMac = computeMac(newBody, 0, newBody.length, keycipher);

      if (!ParamCache.bytesEqual(newMac, oldMac)) {
         throw new IOException("Body checksum error");
      }      
      return newBody; 
   }

   /**
    * The write order produces the layout readHeader and readBody expect, and both MACs are taken
    * over plaintext. The stream is flushed but not closed.
    */
   static void writeKeystore(OutputStream os, byte[] data, byte[] password) throws IOException {
       RndGen rnd = CryptoFactory.getInstance().getRndGenerator();
       byte[] syncProbe = new byte[32];
       rnd.nextBytes(syncProbe);
       KeyDerivation keycipher = new KeyDerivation(syncProbe, new String(password).toCharArray());
       // A fresh random key set encrypts the body, and its encoding becomes the header sealed
       // under the password-derived key.
       KeyDerivation cipher = new KeyDerivation(rnd);

       os.write(syncProbe);

       byte[] header = cipher.getEncoded();
       byte[] encodedHeader = cipherOfb(header, 0, header.length, 0, keycipher);

       os.write(encodedHeader);
       os.write(computeMac(header, 0, header.length, keycipher));

       byte[] encodedData = cipherOfb(data, 0, data.length, 0, cipher);
       os.write(encodedData);
       os.write(computeMac(data, 0, data.length, cipher));

       os.flush();
   }

   private static byte[] cipherOfb(byte[] data, int offset, int len, int mode, KeyDerivation cipher) {
      Cipher ofb = CryptoFactory.getInstance().getCipherOFB();
      ofb.init(mode, cipher.getKey(), cipher.getIv());
      return ofb.crypt(data, offset, len);
   }

   /**
    * Hashes len bytes from index 0 of plain, whatever offset is; every caller here passes offset
    * 0.
    */
   private static byte[] computeMac(byte[] plain, int offset, int len, KeyDerivation cipher) {
      final byte[] zeroBlock = {0, 0, 0, 0, 0, 0, 0, 0};

      Mac mac = CryptoFactory.getInstance().getMacEngine();
      mac.init(cipher.getMacKey());
      mac.update(plain, 0, len);
      byte[] buf = mac.doFinal();
      // only the first four bytes of the MAC are stored
      byte[] out = new byte[4];
      System.arraycopy(buf, 0, out, 0, 4);
      return out;
   }

   /**
    * The strings are duplicated, but the Date reference is shared with the source.
    */
   public KeyMetadata copy() {
      KeyMetadata m = new KeyMetadata();
      m.systemId = systemId;
      m.systemName = systemName == null ? null : new String(systemName);
      m.keypairId = keypairId;
      m.name = name == null ? null : new String(name);
      m.date = date;
      return m;
   }


}
