/*
 * Holds an access method OID paired with a GeneralName location and writes them as a two-element
 * sequence in that order. Both parts are fixed at construction, checked for null and exposed
 * through getters. The static decoder field is the template other parsers use to read this
 * structure back.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * AccessDescription ::= SEQUENCE {
 *     accessMethod          OBJECT IDENTIFIER,
 *     accessLocation        GeneralName }
 * 
 * 
 */
public class AccessDescription extends PrimitiveEncodable
   {
   /**
    * Both fields are set only in the constructor, after the null check, so a constructed instance
    * never holds null here.
    */
   private ASN1ObjectIdentifier              accessMethod;
   private GeneralName                   accessLocation;

   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template         decoder = new OidQualifierDecoder();

   /**
    * Устанавливает содержимое.
    * 
    * @param accessMethod метод доступа.
    * @param accessLocation место доступа.
    */
   public AccessDescription( ASN1ObjectIdentifier accessMethod,
      GeneralName accessLocation )
      {
      super( AccessDescription.class );
      this.debug( "accessMethod = " + accessMethod +
            ", accessLocation = " + accessLocation );
      // Both arguments must be non-null; otherwise a NullPointerException is thrown. The debug
      // line runs first, so null values still reach the log.
      CryptoUtils.checkNotNull( accessMethod, accessLocation );

      this.accessMethod = accessMethod;
      this.accessLocation = accessLocation;
      }
   
   public final ASN1ObjectIdentifier getAccessMethod()
      {
      return this.accessMethod;
      }

   public final GeneralName getAccessLocation()
      {
      return this.accessLocation;
      }
   
   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence e = new ASN1Sequence();
      // The order must stay accessMethod then accessLocation to match the SEQUENCE definition. The
      // caller's tag goes to the outer sequence only, and each element keeps its own tag.
      e.addElement( this.accessMethod );
      e.addElement( this.accessLocation );
      e.encode( tag, os );
      }

   @Override
   public String toString()
      {
      return "AccessDescription [accessMethod=" + this.accessMethod +
            ", accessLocation=" + this.accessLocation + "]";
      }
   }
