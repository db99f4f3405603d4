/*
 * Keeps key entries in memory, keyed by alias, and moves them to and from a password-protected
 * byte stream. load reads the first eight bytes to tell apart formats 11, 201, 206 and 2019,
 * decrypts the body to match, and parses either a single line-based key or a KeyStoreNode tree of
 * KeyEntry nodes. addEntry encrypts each plain key under a hash of the key id and the password.
 * decryptKey reverses that, choosing the cipher from both the store version and the entry version.
 * save writes the tree labelled 2.06, either behind the 206 prefix with a whole-body cipher or,
 * for a 2019 store, through KeyInfo.writeEncrypted.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.file.KeystoreException;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.gost.CipherTransform;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.GostDigest2;
import com.melrinia.security.gost.GostDomainParams;
import com.melrinia.security.gost.GostParameterSpec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class GostKeyStore {

   /**
    * Fixed third argument to every cipher init in this class; load, save, addEntry and decryptKey
    * all depend on it being the same.
    */
   private static final byte[] PAD_BYTES = new byte[] {
      0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a, 0x5a } ;

   /**
    * Maps alias to KeyEntry; Hashtable rejects null keys, and a repeated alias replaces the older
    * entry.
    */
   private final Hashtable entries = new Hashtable();

   // default version
   private int version = 2019;


   public GostKeyStore() {
   }

   public final int getVersion() {
      return version;
   }

   /**
    * Returns an empty store with version 2019 when either argument is null. The 108-byte pushback
    * buffer can take back the whole 2019 header, so each format can see its leading bytes again
    * when the body is read.
    */
   static GostKeyStore load( InputStream is, byte[] password )
         throws KeystoreException {
      if ( is == null || password == null ) {
         return new GostKeyStore();
      }
      PushbackInputStream pis = new PushbackInputStream( is, 108 );
      byte[] sign = new byte[8];
      try {
         // Reads until eight bytes arrive or the stream ends; a shorter stream leaves zeros in the
         // rest of the array and falls through to the 2019 branch.
         for ( int offset = 0, rd = 0; offset < sign.length; offset += rd ) {
            if ( ( rd = pis.read( sign, offset, sign.length - offset ) ) < 0 ) {
               break;
            }
         }
         int version = 0;
         // Version 11 is text, so its signature is pushed back and the line reader later skips
         // that first line.
         if ( sign[0] == '1' && sign[1] == '1' &&
               ( sign[2] == '\r' || sign[2] == '\n' ) &&
               ( sign[3] == '\n' || Character.isDigit( (char) sign[3] ) ) &&
               Character.isDigit( (char) sign[4] ) &&
               Character.isDigit( (char) sign[5] ) &&
               Character.isDigit( (char) sign[6] ) &&
               Character.isDigit( (char) sign[7] ) ) {
            version = 11;
            pis.unread( sign );
         } else if ( sign[0] == 'i' && sign[1] == '|' &&
               sign[2] == 11 && ( sign[3] & 0xFF ) == 0x88 &&
               ( sign[4] & 0xFF ) == 0xD3 && sign[5] == '-' &&
               sign[6] == 'd' && ( sign[7] & 0xFF ) == 0x9A ) {
            version = 201;
            // The 201 signature is pushed back, so it is deciphered together with the rest of the
            // body.
            pis.unread( sign );
         } else if ( sign[0] == 'i'  &&
               sign[1] == 'B'  &&
               sign[2] == 'K'  &&
               sign[3] == 'S'  &&
               sign[4] == 0x2  &&
               sign[5] == 0x0  &&
               sign[6] == 0x6  &&
               sign[7] == 0x0 ) {
            // Only the 206 prefix is consumed here; it is the prefix that save writes in front of
            // the enciphered tree.
            version = 206;
         } else {  // version 2019
            // read header
            byte[] hdr = new byte[108];
            System.arraycopy( sign, 0, hdr, 0, sign.length );
            for ( int offset = sign.length, rd = 0; offset < hdr.length; offset += rd ) {
               if ( (rd = pis.read( hdr, offset, hdr.length - offset )) < 0 ) {
                  break;
               }
            }
            // The header is checked against the password before any body is read; a wrong password
            // throws KeystoreException 301.
            if ( ! KeyInfo.verifyPassword( hdr, password ) ) {
               throw new KeystoreException( 301 );
            }
            version = 2019;
            // The whole header is pushed back, so decryptBody receives the header and the body
            // together.
            pis.unread( hdr );
         }
         // read body
         byte[] body = new byte[1024];
         ByteArrayOutputStream bos = new ByteArrayOutputStream( 1024 );
         for ( int rd = 0; (rd = pis.read( body )) >= 0; ) {
            bos.write( body, 0, rd );
         }
         body = bos.toByteArray();
         if ( version == 2019 ) {
            body = KeyInfo.decryptBody( body, password );
         } else if ( version != 11 ) {
            // Versions 201 and 206 use a key hashed from the password alone; 206 runs the same
            // cipher that save writes with, 201 runs the other factory cipher, and each deciphers
            // the body in place. Version 11 bodies are plain text.
            byte[] encodePassword = deriveKey( null, password );
            CipherTransform gosCipher = version == 206 ?
                  createEncryptCipher( encodePassword ) :
                  createDecryptCipher( encodePassword );
            gosCipher.transformInto( body, 0, body, 0, body.length );
         }
         // Only 206 and 2019 bodies are read as UTF-8, matching save; the others are read with the
         // platform default charset.
         BufferedReader reader = version == 206 || version == 2019 ?
               new BufferedReader(new InputStreamReader( new ByteArrayInputStream( body ), "UTF8" )) :
               new BufferedReader(new InputStreamReader( new ByteArrayInputStream( body ) ));
         GostKeyStore ks;
         if ( version == 11 ) {
            // single key in line-based format
            reader.readLine();
            long keyId = Long.parseLong( reader.readLine() );
            String keyAlias = reader.readLine();
            byte[] encodedKey = Asn1Util.hexToBytes( reader.readLine() );
            reader.readLine();
            reader.readLine();
            reader.readLine();
            reader.readLine();

            KeyInfo keyInfo = new KeyInfo();
            // The alias also serves as the system name, and SET_B is assumed for the signature
            // parameters.
            keyInfo.systemName = keyAlias;
            keyInfo.keyId = keyId;
            keyInfo.keyAlias = keyAlias;
            KeyEntry entry = new KeyEntry( keyInfo, encodedKey,
                                           GostDomainParams.SET_B,
                                           null );
            // stored back as a 2.01 entry, which decryptKey reads with the same legacy cipher
            entry.version = 201;
            GostKeyStore result = new GostKeyStore();
            result.entries.put( keyInfo.keyAlias, entry );
            ks = result;
         } else {
            ks = readEntries( reader );
         }
         // Each parsed entry keeps its own version, while the store version set here drives save
         // and decryptKey.
         ks.version = version;
         return ks;
      } catch ( IOException ioe ) {
          ioe.printStackTrace();
          // Any read failure becomes KeystoreException 301, the same code as a wrong password.
          throw new KeystoreException( 301 );
      }
   }

   /**
    * Checks the required fields, then stores an entry with the plain key encrypted under a hash of
    * the decimal key id and the password. The new entry has version 206, so decryptKey later
    * applies the same cipher and key to it. An existing alias is replaced.
    */
   public final void addEntry( KeyInfo keyInfo,
                         byte[] plainKey,
                         GostParameterSpec signParam,
                         SBox cipherParams,
                         byte[] password,
                         Date createdDate,
                         Vector certificates ) {
      if ( keyInfo == null ) {
         throw new NullPointerException( "key info" );
      }
      if ( keyInfo.systemName == null ) {
         throw new NullPointerException( "system name" );
      }
      // -1 marks an unset key id and is rejected like a null field.
      if ( keyInfo.keyId == -1 ) {
         throw new NullPointerException( "key id" );
      }
      if ( keyInfo.keyAlias == null ) {
         throw new NullPointerException( "key alias" );
      }
      // The stored entry uses this copy rather than the caller's object.
      keyInfo = keyInfo.copy();

      if ( plainKey == null ) {
         throw new NullPointerException( "plain key" );
      }
      if ( signParam == null ) {
         throw new NullPointerException( "sign param" );
      }

      // For key id 42 and password bytes abc, the hashed text is 42abc.
      byte[] key = deriveKey( new Long( keyInfo.keyId ).toString(), password );
      CipherTransform gostCipher = createEncryptCipher( key );
      byte[] encodedKey = gostCipher.transform( plainKey );
      KeyEntry keyEntry = new KeyEntry( keyInfo,
                                        encodedKey,
                                        signParam, 
                                        cipherParams,
                                        certificates);
      if ( createdDate != null ) {
         keyEntry.setCreated( createdDate );
      }
      entries.put( keyInfo.keyAlias, keyEntry );
   }

   public final Vector getCertificates( String alias ) {
      KeyEntry keyEntry = getEntry( alias );
      return keyEntry.getCertificates();
   }

   /**
    * Store version 11, or a 201 entry with SET_B parameters, uses the legacy key hash and
    * MagmaCipher. Other 201 entries use the other factory cipher with the normal hash, and 206
    * entries use the same cipher addEntry encrypted with. Any other combination throws with the
    * store and entry versions joined by a dot, such as 2019.205.
    */
   public final byte[] decryptKey( String alias, byte[] password ) {
      KeyEntry keyEntry = getEntry( alias );
      KeyInfo keyInfo = keyEntry.getKeyInfo();
      byte[] encodedKey = keyEntry.getEncodedKey();
      int version = keyEntry.getVersion();
      if ( this.version == 11 ||
            (version == 201 && keyEntry.getSignParam().equals( GostDomainParams.SET_B ) ) ) {
         byte[] key = computeKeyHash( new Long( keyInfo.keyId ).toString(), password,
               CryptoFactory.getInstance().createLegacyKeyHash() );
         MagmaCipher gCipher = new MagmaCipher( this );
         gCipher.setKey( key );
         return gCipher.transform( encodedKey, 0, encodedKey.length );
      } else if (version == 201) {
         byte[] key = deriveKey( new Long( keyInfo.keyId ).toString(), password );
         CipherTransform gCipher = createDecryptCipher( key );
         return gCipher.transform( encodedKey );
      } else if (version == 206) {
         byte[] key = deriveKey( new Long( keyInfo.keyId ).toString(), password );
         CipherTransform gCipher = createEncryptCipher( key );
         return gCipher.transform( encodedKey );
      } else {
         throw new RuntimeException( this.version + "." + version );
      }
   }

   public final KeyInfo getKeyInfo( String alias ) {
      KeyEntry keyEntry = getEntry( alias );
      // Hands out a copy rather than the stored KeyInfo.
      return keyEntry.getKeyInfo().copy();
   }

   public final GostParameterSpec getSignParam( String alias ) {
      KeyEntry keyEntry = getEntry( alias );
      return keyEntry.getSignParam();
   }

   public final SBox getCipherParams( String alias ) {
      KeyEntry keyEntry = getEntry( alias );
      return keyEntry.getCipherParams();
   }

   public final Enumeration getAliases() {
      // The order follows the Hashtable, not the order in which entries were added.
      return entries.keys();
   }

   public final Vector getKeyIds() {
      Vector keyIds = new Vector();
      for ( Enumeration e = entries.elements(); e.hasMoreElements(); ) {
         KeyEntry ei = (KeyEntry) e.nextElement();
         // keyId is boxed to Long; the order follows the Hashtable.
         keyIds.addElement( ei.getKeyInfo().keyId );
      }
      return keyIds;
   }

   public final boolean containsAlias( String alias ) {
      return entries.containsKey( alias );
   }

   public final void removeEntry( String alias ) {
      // An unknown alias is ignored.
      entries.remove( alias );
   }

   /**
    * Always writes the tree labelled 2.06. When the store version is not 2019, it writes the eight
    * bytes that load recognises as 206 and enciphers the tree with a password-only key; a 2019
    * store goes through KeyInfo.writeEncrypted. The stream is flushed but not closed.
    */
   public final void save( OutputStream out, byte[] password )
         throws IOException
   {
      // create node
      KeyStoreNode ks = new KeyStoreNode( true );
      ks.setName( "KeyStore" );
      ks.setAttribute( "Version", "2.06" );
      for ( Enumeration en = entries.elements(); en.hasMoreElements(); ) {
         KeyEntry entry = (KeyEntry) en.nextElement();
         ks.addChild( entry.toNode() );
      }
      // flatten node to byte array
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter( bos , "UTF8" );
      ks.write( writer );
      // Closing the writer flushes its encoder into bos; without this the byte array could miss
      // the tail of the text.
      writer.close();
      // encypher
      if ( version != 2019 ) {
         // prefix
         out.write( 'i' );
         out.write( 'B' );
         out.write( 'K' );
         out.write( 'S' );
         out.write( 0x02 );
         out.write( 0x00 );
         out.write( 0x06 );
         out.write( 0x00 );
         byte[] key = deriveKey( null, password );
         CipherTransform gCipher = createEncryptCipher( key );
         out.write( gCipher.transform( bos.toByteArray() ) );
      } else {
         KeyInfo.writeEncrypted( out, bos.toByteArray(), password );
      }
      out.flush();
   }

   /**
    * A null keyId hashes the password alone, as used for whole-body encryption in load and save.
    */
   private static byte[] deriveKey( String keyId, byte[] password ) {
      return computeKeyHash( keyId, password, CryptoFactory.getInstance().createKeyHash() );
   }

   /**
    * Both cipher helpers call init with the same arguments and differ only in the CryptoFactory
    * method that creates the cipher.
    */
   private static CipherTransform createEncryptCipher( byte[] encodedPassword ) {
      CipherTransform gostCipher = CryptoFactory.getInstance().createCipher();
      gostCipher.init( 0, encodedPassword, PAD_BYTES );
      return  gostCipher;
   }

   private static CipherTransform createDecryptCipher( byte[] encodedPassword ) {
      CipherTransform gostCipher = CryptoFactory.getInstance().createLegacyCipher();
      gostCipher.init( 0, encodedPassword, PAD_BYTES );
      return  gostCipher;
   }

   /**
    * Joins the keyId chars and then the password chars, with the password bytes decoded in the
    * platform default charset and null parts counting as empty. The digest is keyed with a new
    * 32-byte array on every call, so the result depends only on keyId and password.
    */
   private static byte[] computeKeyHash( String keyId, byte[] password, GostDigest2 hash ) {
      char[] keyIdChars = keyId == null ?
            new char[0] : keyId.toCharArray();
      char[] passwordChars = password == null ?
            new char[0] : new String(password).toCharArray();
      char[] chars = new char[keyIdChars.length + passwordChars.length];
      for (int i = 0; i < keyIdChars.length; i++) {
         chars[i] = keyIdChars[i];
      }
      for (int i = 0; i < passwordChars.length; i++) {
         chars[keyIdChars.length + i] = passwordChars[i];
      }
      byte[] sValue = new byte[32];
      hash.setKey( sValue );
      hash.update( Asn1Util.charsToBytes( chars ) );
      return hash.doFinal();
   }

   /**
    * Each child of the root becomes a KeyEntry; a bad created date becomes KeystoreException 303,
    * and a later entry with the same alias replaces an earlier one.
    */
   private static GostKeyStore readEntries( BufferedReader reader )
       throws IOException, KeystoreException
   {
      KeyStoreNode root = new KeyStoreNode( true );
      root.read( reader );
      GostKeyStore keyStore = new GostKeyStore();
      for ( Enumeration e = root.enumerateChildren(); e.hasMoreElements(); ) {
         Object ke = e.nextElement();
         KeyEntry entry;
         try {
            entry = KeyEntry.fromNode( (KeyStoreNode) ke );
         } catch ( ParseException pe ) {
             pe.printStackTrace();
             throw new KeystoreException( 303 );
         }
         KeyInfo keyInfo = entry.getKeyInfo();
         keyStore.entries.put( keyInfo.keyAlias, entry );
      }
      return keyStore;
   }

   /**
    * Shared lookup for the per-alias methods, which therefore throw IllegalArgumentException for
    * an unknown alias rather than return null.
    */
   private KeyEntry getEntry( String keyAlias ) {
      KeyEntry entry = (KeyEntry) entries.get( keyAlias );
      if ( entry == null ) {
         throw new IllegalArgumentException( "No key alias: " + keyAlias );
      }
      return entry;
   }

   /**
    * Zeroes every entry's key bytes, then empties the map, leaving the store with no aliases.
    */
   final void destroy() {
      for ( Enumeration enum_ = entries.keys(); enum_.hasMoreElements(); ) {
         KeyEntry keyEntry = (KeyEntry) entries.get( enum_.nextElement() );
         keyEntry.wipeKey();
      }
      entries.clear();
   }
}
