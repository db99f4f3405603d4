package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractSequence;

/**
 * PolicyQualifiers ::= SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 * 
 * 
 */
public class PolicyQualifiers extends AbstractSequence
   {
   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec decoder = new PolicyQualifiersDecoder();

   // Создается декодером.
   PolicyQualifiers( final SecureEnvelope fields )
      {
      // Construction is package-private, so instances come only from PolicyQualifiersDecoder.
      super( fields, PolicyQualifiers.class );
      }

   @Override
   public String toString()
      {
      return "PolicyQualifiers [sequence=" + this.elements + "]";
      }
   }
