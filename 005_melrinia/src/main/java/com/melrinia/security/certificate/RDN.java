package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.AbstractSet;

/**
 *  RDN ::= SET SIZE (1..MAX) OF AttributeValueAssertion
 */
public class RDN extends AbstractSet
   {
   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template decoder = new RDNDecoder();

   // Создается декодером.
   RDN( ASN1Set fields )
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
