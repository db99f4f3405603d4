package com.melrinia.security.file.melrinia;

import com.melrinia.security.cipher.KeyedDigest256;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.gost.GostKeyed;

import java.nio.charset.StandardCharsets;

/**
 * Keys of a key container session: a 32-byte cipher key, a 32-byte MAC key and an 8-byte IV
 * (72 bytes in all, the encrypted block of the container header). Base keys are derived from the
 * header salt and the password with GOST 34.311.
 */
final class SessionKeys {

   private static final int KEY_LENGTH = 32;
   private static final int IV_LENGTH = 8;

   private final byte[] encKey = new byte[KEY_LENGTH];
   private final byte[] macKey = new byte[KEY_LENGTH];
   private final byte[] iv = new byte[IV_LENGTH];

   /**
    * Derives the base keys from the salt and the password.
    */
   SessionKeys( byte[] salt, char[] password ) {
      // The password enters the hash as UTF-8 bytes. Another encoding would give different keys
      // for non-ASCII passwords, so existing containers would no longer open.
      byte[] pwd = new String( password ).getBytes( StandardCharsets.UTF_8 );
      // Indexes 1, 2 and 3 keep the three derivations apart from one salt and password. The IV
      // keeps only the first 8 bytes of its digest.
      System.arraycopy( hash( salt, pwd, 1 ), 0, encKey, 0, KEY_LENGTH );
      System.arraycopy( hash( salt, pwd, 2 ), 0, macKey, 0, KEY_LENGTH );
      System.arraycopy( hash( salt, pwd, 3 ), 0, iv, 0, IV_LENGTH );
   }

   /**
    * Reads the keys from their 72-byte form, see {@link #getBytes()}.
    */
   SessionKeys( byte[] bits ) {
      // The layout is bytes 0-31 cipher key, 32-63 MAC key and 64-71 IV, so bits must hold at
      // least 72 bytes.
      System.arraycopy( bits, 0, encKey, 0, KEY_LENGTH );
      System.arraycopy( bits, KEY_LENGTH, macKey, 0, KEY_LENGTH );
      System.arraycopy( bits, 2 * KEY_LENGTH, iv, 0, IV_LENGTH );
   }

   /**
    * New random keys taken from the generator.
    */
   SessionKeys( GostKeyed random ) {
      this( randomBits( random ) );
   }

   byte[] getBytes() {
      byte[] bits = new byte[2 * KEY_LENGTH + IV_LENGTH];
      System.arraycopy( encKey, 0, bits, 0, KEY_LENGTH );
      System.arraycopy( macKey, 0, bits, KEY_LENGTH, KEY_LENGTH );
      System.arraycopy( iv, 0, bits, 2 * KEY_LENGTH, IV_LENGTH );
      return bits;
   }

   /**
    * This returns the internal array, not a copy, so changes reach this object. The same holds for
    * the other two getters.
    */
   byte[] getEncKey() {
      return encKey;
   }

   byte[] getMacKey() {
      return macKey;
   }

   byte[] getIv() {
      return iv;
   }

   private static byte[] randomBits( GostKeyed random ) {
      byte[] bits = new byte[2 * KEY_LENGTH + IV_LENGTH];
      random.setKey( bits );
      return bits;
   }

   private static byte[] hash( byte[] salt, byte[] password, int index ) {
      // A new digest for each call means no state carries over between the three derivations.
      KeyedDigest256 digest = new KeyedDigest256( SBox.sboxSetA );
      // The start value is fixed and must stay the same, or stored containers derive other keys.
      digest.setSync( new byte[KEY_LENGTH] );
      digest.update( salt, 0, salt.length );
      digest.update( password, 0, password.length );
      // Only the low byte of index is appended, so only indexes 0 to 255 give distinct inputs.
      digest.update( new byte[] { (byte) index }, 0, 1 );
      return digest.digest();
   }
}
