package com.melrinia.security.file.melrinia;

import com.melrinia.security.gost.CipherTransform;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.GostCache;
import com.melrinia.security.gost.GostDigest;
import com.melrinia.security.gost.GostKeyed;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

/**
 * Информация о ключе системы.<br>
 * Описание полей:
 * <ul>
 *   <li>systemId - идентификатор клиентской системы,</li>
 *   <li>systemName - название клиентской системы,</li>
 *   <li>keyId - идентификатор ключа,</li>
 *   <li>keyAlias - алиас ключа,</li>
 *   <li>created - дата создания ключа.</li>
 * </ul>
 */
public class KeyInfo {
   public int systemId = -1;
   public String systemName = null;
   public long keyId = -1;
   public String keyAlias = null;
   public Date created = null;
   
   /**
    * Проверка пароля хранилища.
    * @param header данные заголовка контейнера
    * @param password пароль
    * @return true если пароль правильный
    */
   static boolean verifyPassword( byte[] header, byte[] password ) {
      try {
         // A wrong password surfaces as a header checksum IOException, which maps to false. A
         // header under 108 bytes yields null, which also maps to false.
         return decryptHeader( header, new String(password).toCharArray() ) != null;
      } catch ( IOException ioe ) {
         return false;
      }
   }
   
   /**
    * Расшифровка заголовка контейнера.
    * @param header заголовок контейнера (108 байт)
    * @param password пароль
    * @return ключи информации сессии
    * @throws IOException
    */
   private static SessionKeys decryptHeader( byte[] header, char[] password )
         throws IOException
   {
      // Header layout: a 32-byte salt, 72 ciphered session-key bytes, then a 4-byte MAC, for 108
      // bytes in total.
      if ( header.length < 108 ) {
         return null;
      }
      
      // salt
      byte[] salt = new byte[32];
      System.arraycopy( header, 0, salt, 0, salt.length );
      // base keys
      SessionKeys baseKeys = new SessionKeys( salt, password );
      // decypher header
      byte[] bits = cipherBlocks( header, 32, 72, 1, baseKeys );
      // session keys
      SessionKeys sessionKeys = new SessionKeys( bits );
      // checksum
      byte[] checksumError = new byte[4];
      System.arraycopy( header, 104, checksumError, 0, 4 );
      // The MAC is taken over the deciphered session-key bytes and keyed by the password-derived
      // keys.
      if ( ! GostCache.bytesEqual( computeMac( bits,0, bits.length, baseKeys ),
            checksumError ) ) {
         throw new IOException( "Header checksum error" );
      }
      // return
      return sessionKeys;
   }
   
   /**
    * Дешифровка тела контейнера.
    * @param ks данные контейнера
    * @param password пароль
    * @return расшифрованные данные контейнера
    * @throws IOException
    */
   static byte[] decryptBody( byte[] ks, byte[] password )
         throws IOException
   {
      SessionKeys sessionKeys= decryptHeader( ks,  new String(password).toCharArray() );
      
      // decypher body
      if ( ks.length <= 112 ) {
         throw new IOException( "Not keystore" );
      }
      // The body length is the total minus the header and the trailing MAC. A 1000-byte container
      // gives 888 body bytes.
      byte[] body = cipherBlocks( ks, 108, ks.length-4-108, 1, sessionKeys );
      // checksum
      byte[] checksumError = new byte[4];
      System.arraycopy( ks, ks.length-4, checksumError, 0, 4 );
      if ( ! GostCache.bytesEqual( computeMac( body,0, body.length, sessionKeys ),
            checksumError ) ) {
         throw new IOException( "Body checksum error" );
      }
      return body;
   }
   
   /**
    * Сохранение зашифрованных данных контейнера.
    * @param os выходной поток
    * @param bits данные контейнера
    * @param password пароль
    * @throws IOException
    */
   static void writeEncrypted( OutputStream os, byte[] bits, byte[] password )
         throws IOException
   {
      // base keys
      GostKeyed ge = CryptoFactory.getInstance().createKeyed();
      byte[] salt = new byte[32];
      // A new random salt on every save means identical content produces different output each
      // time.
      new SecureRandom().nextBytes( salt );
      ge.setKey( salt );
      SessionKeys baseKeys = new SessionKeys( salt,  new String(password).toCharArray() );
      // session keys
      SessionKeys sessionKeys = new SessionKeys( ge );
      // ks header
      os.write( salt );
      byte[] keyBits = sessionKeys.getBytes();
      os.write( cipherBlocks( keyBits, 0,keyBits.length, 0, baseKeys ) );
      os.write( computeMac( keyBits, 0,keyBits.length, baseKeys ) );
      // ks body
      os.write( cipherBlocks( bits, 0, bits.length, 0, sessionKeys ) );
      os.write( computeMac( bits, 0,bits.length, sessionKeys ) );
      // flush
      os.flush();
   }

   private static byte[] cipherBlocks( byte[] bits, int offset, int length,
         int mode, SessionKeys sessionKeys )
   {
      CipherTransform gostCipher = CryptoFactory.getInstance().createCipher();
      // Writing uses mode 0; both read paths call this with mode 1.
      gostCipher.init( mode, sessionKeys.getEncKey(), sessionKeys.getIv() );
      return gostCipher.transformRange(bits, offset, length);
   }

   private static byte[] computeMac( byte[] bits, int offset, int length,
         SessionKeys sessionKeys )
   {
      byte[] predefinedIvz = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

      GostDigest kHash = CryptoFactory.getInstance().createMacDigest();
      kHash.update( sessionKeys.getMacKey() );
      kHash.updateRange(bits, 0, length);
      byte[] digest = kHash.digest();

      // checksum = 4 first digest bytes...
      byte[] res = new byte[4];
      // Only the first 4 digest bytes are kept as the stored checksum.
      System.arraycopy( digest,0,res,0,res.length );
      return res;
   }

   public KeyInfo copy() {
      KeyInfo copy = new KeyInfo();
      copy.systemId = systemId;
      copy.systemName = systemName == null ? null : new String(systemName);
      copy.keyId = keyId;
      copy.keyAlias = keyAlias == null ? null : new String(keyAlias);
      copy.created = created;
      return copy;
   }
}
