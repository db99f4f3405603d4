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
 * Структура PolicyInformation.
 * 
 * 
 */
public class PolicyInformation extends PrimitiveEncodable
   {
   private ObjectIdentifier              policyIdentifier;
   private PolicyQualifiers              policyQualifiers;

   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec         decoder = new PolicyInformationDecoder();

   /**
    * Инициализация идентификатором политики.
    * 
    * @param policyIdentifier идентификатор политики.
    */
   public PolicyInformation( ObjectIdentifier policyIdentifier )
      {
      super( PolicyInformation.class );
      this.debug( "policyIdentifier=" + policyIdentifier );
      // Only the identifier is required. Qualifiers stay null until setPolicyQualifiers is called.
      CryptoUtils.checkNotNull( policyIdentifier );

      this.policyIdentifier = policyIdentifier;
      }

   /**
    * Устанавливает необязательные квалификаторы политики.
    * 
    * @param policyQualifiers квалификаторы политики.
    */
   public final void setPolicyQualifiers( PolicyQualifiers policyQualifiers )
      {
      // Null is accepted here and means the optional qualifiers field is left out.
      this.policyQualifiers = policyQualifiers;
      }
   
   @Override
   public final void encodeTo( Asn1Tag tag, OutputStream os ) throws IOException
      {
      final SecureEnvelope e = new SecureEnvelope();
      e.add( this.policyIdentifier );
      // addOptional omits a null field, so a PolicyInformation with no qualifiers encodes as a
      // one-element SEQUENCE.
      e.addOptional( this.policyQualifiers );
      e.encodeTo( tag, os );
      }

   @Override
   public String toString()
      {
      return "PolicyInformation [policyIdentifier=" + this.policyIdentifier +
            ", policyQualifiers=" + this.policyQualifiers + "]";
      }
   }
