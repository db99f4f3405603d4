/*
 * Holds one stored key: its KeyInfo, the key bytes as stored, signature domain parameters,
 * optional cipher parameters, a creation time and optional certificate blobs. toNode flattens
 * these into an Entry node with System, Key, algorithm, param, Cipherparams and Certificate
 * children, writing binary values as upper-case hex. fromNode rebuilds an entry from such a node,
 * so the two methods must agree on node names, attribute names and the date pattern. The version
 * field tells GostKeyStore.decryptKey which cipher reverses the stored key, and wipeKey zeroes
 * those key bytes in place.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.gost.BlockCipher;
import com.melrinia.security.gost.GostDomainParams;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.gost.GostParameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Запись в хранилище ключей.<br>
 * Записи соответствует ключ системы.
 */
public final class KeyEntry {

   /**
    * Holds the alias, system id and name, key id and creation time; fromNode fills a new KeyInfo,
    * and GostKeyStore keys its map by the alias held here.
    */
   private KeyInfo keyInfo;

   /**
    * Key bytes as stored, not the plain key; getEncodedKey hands out this same array, so wipeKey
    * also clears any copy of the reference that callers obtained.
    */
   private byte[] encodedKey;

   /**
    * Either GostDomainParams or GostParameters; toNode throws for any other type, null included.
    */
   private GostParameterSpec signParam;

   private Date created;

   /**
    * Optional; when null, toNode writes no Cipherparams node, and fromNode leaves it null unless a
    * Cipherparams node names GOST 28147-89.
    */
   private BlockCipher cipherParams;
   /**
    * Certificate encodings as byte[] elements; null means none, and fromNode creates the Vector
    * only when it meets the first Certificate node.
    */
   private Vector certificates = null;

   /**
    * New entries carry 206; fromNode overwrites it with the node's version attribute, or 201 when
    * that is absent.
    */
   int version = 206;

   /**
    * Used only by fromNode, which then sets each field from the node.
    */
   private KeyEntry() {
   }

   public KeyEntry(KeyInfo keyInfo,
                   byte[] key,
                   GostParameterSpec signParam,
                   Vector certificates) {
      this.keyInfo = keyInfo;
      encodedKey = key;
      this.signParam = signParam;
      // Creation time defaults to now; GostKeyStore.addEntry replaces it when a date is given.
      this.created = new Date();
      this.certificates = certificates;
   }

   public KeyEntry(KeyInfo keyInfo,
                   byte[] key,
                   GostParameterSpec signParam,
                   BlockCipher cipherParamsValue,
                   Vector certificates) {
      this(keyInfo, key, signParam, certificates);
      cipherParams = cipherParamsValue;
   }

   public final void setCreated(Date created) {
      this.created = created;
   }

   public final KeyInfo getKeyInfo() {
      return keyInfo;
   }

   public final byte[] getEncodedKey() {
      return encodedKey;
   }

   public final GostParameterSpec getSignParam() {
      return signParam;
   }

   public final BlockCipher getCipherParams() {
      return cipherParams;
   }

   public final int getVersion() {
      return version;
   }

   public final Vector getCertificates() {
      return certificates;
   }

   public final KeyStoreNode toNode() {
      KeyStoreNode e = new KeyStoreNode( true );
      e.setName( "Entry" );
      e.setIntAttribute( "version", version );
      e.setAttribute( "alias", keyInfo.keyAlias );
      // Only minutes are kept, so seconds are lost when fromNode parses the value back.
      e.setAttribute( "created", new SimpleDateFormat( "dd.MM.yyyy HH:mm" ).format( created ) );
      {
         KeyStoreNode system = new KeyStoreNode( true );
         system.setName( "System" );
         system.setIntAttribute( "id", keyInfo.systemId );
         system.setAttribute( "name", keyInfo.systemName );
         e.addChild( system );
      }
      {
         KeyStoreNode key = new KeyStoreNode( true );
         key.setName( "Key" );
         // fromNode reads this back with Long.parseLong, so the attribute has to come out as a
         // plain decimal number.
         key.setAttribute( "id", Long.valueOf( keyInfo.keyId ) );
         key.setAttribute( "encoded",  Asn1Util.toHexUpper( encodedKey ) );
         // cipher params
         if ( cipherParams != null ) {
            KeyStoreNode chp = new KeyStoreNode( true );
            chp.setName( "Cipherparams" );
            chp.setAttribute( "name", "GOST 28147-89" );
            chp.setAttribute( "value",  Asn1Util.toHexUpper( cipherParams.getParams() ) );
            // Cipherparams is a child of Entry, not of Key, which is where fromNode looks for it.
            e.addChild( chp );
         }
         // algorithm
         KeyStoreNode alg = new KeyStoreNode( true );
         {
            alg.setName( "algorithm" );
            // A null signParam fails both instanceof tests and reaches the exception below.
            if (signParam instanceof GostDomainParams) {
               alg.setAttribute( "name", "GOST R 34.10-94" );
               GostDomainParams gsp = (GostDomainParams) signParam;
               alg.addChild( createParam( "P", Asn1Util.toHexUpper( gsp.getPBytes() ) ) );
               alg.addChild( createParam( "Q", Asn1Util.toHexUpper( gsp.getQBytes() ) ) );
               alg.addChild( createParam( "A", Asn1Util.toHexUpper( gsp.getABytes() ) ) );
            }
            else if (signParam instanceof GostParameters) {
               alg.setAttribute( "name", "DSTU 4145-2002" );
               GostParameters dstu = (GostParameters) signParam;
               // Extended parameters store a single int under m and the others an int array under
               // f; parseDstuParams chooses between them by the isONB text.
               if ( dstu.isExtended() ) {
                  alg.addChild( createParam( "isONB", "true" ) );
                  alg.addChild( createParam( "m", Asn1Util.intsToHex( new int[] { dstu.getRounds() } ) ) );
               } else {
                  alg.addChild( createParam( "isONB", "false" ) );
                  alg.addChild( createParam( "f", Asn1Util.intsToHex( dstu.getSBoxes() ) ) );
               }
               // The cast keeps only the low eight bits of the key length, written as two hex
               // digits; for example 163 becomes A3, and parseDstuParams reads it back as a single
               // byte.
               alg.addChild( createParam( "a", Asn1Util.toHexUpper( new byte[] { (byte) dstu.getKeyLength()} ) ) );
               alg.addChild( createParam( "b", Asn1Util.toHexUpper( dstu.getFirstBlock() ) ) );
               alg.addChild( createParam( "n", Asn1Util.toHexUpper( dstu.getSecondBlock() ) ) );
               alg.addChild( createParam( "Px", Asn1Util.toHexUpper( dstu.getThirdBlock() ) ) );
               alg.addChild( createParam( "Py", Asn1Util.toHexUpper( dstu.getFourthBlock() ) ) );
            }
            else{
               throw new RuntimeException( "unknown alg spec" );
            }
         }
         key.addChild( alg );
         e.addChild( key );
      }
      // certificate
      if ( certificates != null ) {
         // Each element must be a byte[]; any other type makes the cast throw ClassCastException.
         for ( Iterator iter = certificates.iterator(); iter.hasNext(); ) {
            KeyStoreNode cert = new KeyStoreNode( true );
            cert.setName( "Certificate" );
            cert.setAttribute( "value", Asn1Util.toHexUpper( (byte[]) iter.next() ) );
            e.addChild( cert );
         }
      }
      return e;
   }

   /**
    * Children are matched by name in any order, unknown names are skipped, and a repeated Key or
    * System child overwrites the earlier values. Throws ParseException when the created attribute
    * does not fit the minute-precision pattern.
    */
   public static KeyEntry fromNode( KeyStoreNode e )
         throws ParseException
   {
      KeyEntry keyEntry = new KeyEntry();
      // Nodes without a version attribute are taken as 201.
      keyEntry.version = e.getIntAttribute("version", 201);
      KeyInfo keyInfo = new KeyInfo();
      keyEntry.keyInfo = keyInfo;
      keyInfo.keyAlias = e.getAttribute( "alias" );
      SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy HH:mm" );
      keyEntry.created = sdf.parse( e.getAttribute( "created" ) );
      // Parsed a second time so the entry and its KeyInfo hold separate Date objects with the same
      // time.
      keyInfo.created = sdf.parse( e.getAttribute( "created" ) );
      for (Enumeration en = e.getChildren(); en.hasMoreElements(); ) {
         KeyStoreNode child = (KeyStoreNode) en.nextElement();
         final String childName = child.getName();
         if ( "System".equals( childName ) ) {
            // A missing id and a non-numeric id both end up as -1.
            String  default_value= "-1";
            String id = child.getAttributeOrDefault("id", default_value);
            try {
               keyInfo.systemId = Integer.parseInt( id );
            } catch ( NumberFormatException nfe ) {
               keyInfo.systemId = -1;
            }
            keyInfo.systemName = child.getAttributeOrDefault("name", "");
         }
         else if ( "Cipherparams".equals( childName ) ) {
            final String cp_name = child.getAttribute( "name" );
            // Any other cipher name is ignored, and cipherParams stays null.
            if ( cp_name.equals( "GOST 28147-89" ) ) {
                String value = child.getAttribute( "value" );
                keyEntry.cipherParams = new BlockCipher( Asn1Util.parseSbox( value ) );
            }
         }
         else if ( "Key".equals( childName ) ) {
            keyInfo.keyId = Long.parseLong( child.getAttribute( "id" ) );
            keyEntry.encodedKey = Asn1Util.hexToBytes( child.getAttribute( "encoded" ) );
            KeyStoreNode alg = findChild( child, "algorithm" );
            String algName = alg.getAttribute( "name" );
            // The names GOST and GOST R 34.10-94 both go to the same parser; any other name throws
            // with that name as the message.
            if ( "GOST".equals( algName ) ) {
               keyEntry.signParam = parseGostR3410Params( alg );
            }
            else if ( "GOST R 34.10-94".equals( algName ) ) {
               keyEntry.signParam = parseGostR3410Params( alg );
            }
            else if ("DSTU 4145-2002".equals( algName )) {
               keyEntry.signParam = parseDstuParams( alg );
            }
            else {
               throw new RuntimeException( algName );
            }
         }
         else if ("Certificate".equals( childName )) {
            final String value = child.getAttribute( "value" );
            // The Vector is created lazily, so an entry without Certificate nodes keeps
            // certificates null.
            if ( keyEntry.certificates == null ) {
               keyEntry.certificates = new Vector();
            }
            keyEntry.certificates.add( Asn1Util.hexToBytes( value ) );
         }
      }
      return keyEntry;
   }

   /**
    * Collects the param children as name/value pairs; if P, Q or A is missing, the default
    * parameters are returned. A known set comes back as the shared SET_A, SET_B or SET_C instance,
    * which lets decryptKey's comparison with SET_B recognise entries read from a file; any other
    * values get a new object.
    */
   private static GostDomainParams parseGostR3410Params( KeyStoreNode alg ) {
      Properties p = new Properties();
      for ( Enumeration en = alg.getChildren(); en.hasMoreElements(); ) {
         KeyStoreNode prm = (KeyStoreNode) en.nextElement();
         if ( "param".equals( prm.getName() ) ) {
            p.put( prm.getAttribute( "name" ), prm.getAttribute( "value" ) );
         }
      }
      String sp = p.getProperty( "P" );
      String sq = p.getProperty( "Q" );
      String sa = p.getProperty( "A" );
      if ( sp == null || sq == null || sa == null ) {
         return GostDomainParams.defaultParams();
      }
      byte[] pBytes = Asn1Util.hexToBytes( sp );
      byte[] qBytes = Asn1Util.hexToBytes( sq );
      byte[] abytes = Asn1Util.hexToBytes( sa );
      if (GostDomainParams.SET_A.matches( pBytes, qBytes, abytes )) {
         return GostDomainParams.SET_A;
      } else if (GostDomainParams.SET_B.matches( pBytes, qBytes, abytes )) {
         return GostDomainParams.SET_B;
      } else if (GostDomainParams.SET_C.matches( pBytes, qBytes, abytes )) {
         return GostDomainParams.SET_C;
      } else {
         return new GostDomainParams( pBytes, qBytes, abytes );
      }
   }

   /**
    * Reads a, b, n, Px and Py in every case, then reads m when isONB is exactly true and f
    * otherwise, with a missing isONB counting as false. Only the first value is kept from the hex
    * of a and of m.
    */
   private static GostParameters parseDstuParams( KeyStoreNode alg ) {
      Properties p = new Properties();
      for ( Enumeration en = alg.getChildren(); en.hasMoreElements(); ) {
         KeyStoreNode prm = (KeyStoreNode) en.nextElement();
         if ( "param".equals( prm.getName() ) ) {
            p.put( prm.getAttribute( "name" ), prm.getAttribute( "value" ) );
         }
      }

      byte a = Asn1Util.hexToBytes( p.getProperty( "a" ) )[0];
      byte[] b = Asn1Util.hexToBytes( p.getProperty( "b" ) );
      byte[] n = Asn1Util.hexToBytes( p.getProperty( "n" ) );
      byte[] px = Asn1Util.hexToBytes( p.getProperty( "Px" ) );
      byte[] py = Asn1Util.hexToBytes( p.getProperty( "Py" ) );

      String s = p.getProperty( "isONB" );
      boolean isONB = s == null ? false : (s.equals( "true" ));
      if ( isONB ) {
         String sm = p.getProperty( "m" );
         int m = Asn1Util.hexToInts( sm )[0];
         return new GostParameters( m, a,
               b, n, px, py );
      } else {
         String sf = p.getProperty( "f" );
         int[] f = Asn1Util.hexToInts( sf );
         return new GostParameters( f, a,
               b, n, px, py );
      }

   }

   /**
    * Returns the first child with that name, or null.
    */
   private static KeyStoreNode findChild( KeyStoreNode e, String name ) {
      for ( Enumeration en = e.getChildren(); en.hasMoreElements(); ) {
         KeyStoreNode child = (KeyStoreNode) en.nextElement();
         if ( name.equals( child.getName() ) ) {
            return child;
         }
      }
      return null;
   }

   /**
    * Builds the param child that parseGostR3410Params and parseDstuParams read back through its
    * name and value attributes.
    */
   private static KeyStoreNode createParam( String name, String value ) {
      KeyStoreNode e = new KeyStoreNode( true );
      e.setName( "param" );
      e.setAttribute( "name", name );
      e.setAttribute( "value", value );
      return e;
   }

   /**
    * Zeroes the array in place, so every holder of it sees zeros; a null key is left alone.
    * GostKeyStore.destroy calls this for each entry.
    */
   final void wipeKey() {
      if ( encodedKey != null ) {
         for ( int i = 0; i < encodedKey.length; i++ ) {
            encodedKey[i] = 0;
         }
      }
   }
}
