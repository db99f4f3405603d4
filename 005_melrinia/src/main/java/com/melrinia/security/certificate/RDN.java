package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Sequence;
import com.melrinia.security.asn12.AbstractSet;

/**
 *  RDN ::= SET SIZE (1..MAX) OF AttributeValueAssertion
 */
public class RDN extends AbstractSet
   {
   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec decoder = new RDNDecoder();

   // Создается декодером.
   RDN( Sequence fields )
      {
      // The elements of fields are AttributeValueAssertion values decoded by RDNDecoder.
      super( fields, RDN.class );
      }

   @Override
   public String toString()
      {
      return "RDN [avas=" + this.elements + "]";
      }

   }
