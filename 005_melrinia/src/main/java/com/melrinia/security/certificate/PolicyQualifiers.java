/*
 * Wraps a decoded sequence of PolicyQualifierInfo entries. The constructor is package-private, so
 * code outside this package gets instances only by decoding.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.AbstractSequence;

/**
 * PolicyQualifiers ::= SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo
 * 
 * 
 */
public class PolicyQualifiers extends AbstractSequence
   {
   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template decoder = new PolicyQualifiersDecoder();

   // Создается декодером.
   PolicyQualifiers( final ASN1Sequence fields )
      {
      // The decoded sequence is handed to AbstractSequence, which holds it as the elements that
      // toString prints.
      super( fields, PolicyQualifiers.class );
      }

   @Override
   public String toString()
      {
      return "PolicyQualifiers [sequence=" + this.elements + "]";
      }
   }
