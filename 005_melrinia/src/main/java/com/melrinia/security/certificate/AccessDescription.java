package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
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
   private ObjectIdentifier              accessMethod;
   private GeneralName                   accessLocation;

   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec         decoder = new OidQualifierDecoder();

   /**
    * Устанавливает содержимое.
    * 
    * @param accessMethod метод доступа.
    * @param accessLocation место доступа.
    */
   public AccessDescription( ObjectIdentifier accessMethod,
      GeneralName accessLocation )
      {
      super( AccessDescription.class );
      this.debug( "accessMethod = " + accessMethod +
            ", accessLocation = " + accessLocation );
      // The debug line runs before the null check, so null arguments are still logged before the
      // exception is thrown.
      CryptoUtils.checkNotNull( accessMethod, accessLocation );

      this.accessMethod = accessMethod;
      this.accessLocation = accessLocation;
      }
   
   public final ObjectIdentifier getAccessMethod()
      {
      return this.accessMethod;
      }

   public final GeneralName getAccessLocation()
      {
      return this.accessLocation;
      }
   
   @Override
   public final void encodeTo( Asn1Tag tag, OutputStream os ) throws IOException
      {
      // Fields are encoded in schema order, accessMethod first and then accessLocation. Both are
      // always present because the constructor rejects null.
      final SecureEnvelope e = new SecureEnvelope();
      e.add( this.accessMethod );
      e.add( this.accessLocation );
      e.encodeTo( tag, os );
      }

   @Override
   public String toString()
      {
      return "AccessDescription [accessMethod=" + this.accessMethod +
            ", accessLocation=" + this.accessLocation + "]";
      }
   }
