/*
 * Pairs a qualifier OID with an ANY value whose meaning depends on that OID, and writes both as a
 * two-element sequence. Unlike the OID-plus-optional classes here, both fields are final and
 * required, so an instance never changes after construction. The decoder reads the OID and the ANY
 * in the same order and calls the constructor directly.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PolicyQualifierInfo ::= SEQUENCE { policyQualifierId PolicyQualifierId,
 *         qualifier ANY DEFINED BY policyQualifierId }
 * 
 * 
 */
public class PolicyQualifierInfo extends PrimitiveEncodable
   {
   private final ASN1ObjectIdentifier        policyQualifierId;
   /**
    * Kept as ASN1Any so the qualifier content is carried without being interpreted; only
    * policyQualifierId tells a reader how to decode it.
    */
   private final ASN1Any                qualifier;

   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template         decoder = new PolicyQualifierInfoDecoder();

   /**
    * Устанавливает содержимое.
    * 
    * @param policyQualifierId идентификатор квалификатора.
    * @param qualifier значение.
    */
   public PolicyQualifierInfo( ASN1ObjectIdentifier policyQualifierId, ASN1Any qualifier )
      {
      super( PolicyQualifierInfo.class );
      this.debug( "policyQualifierId=" + policyQualifierId + ", qualifier=" + qualifier );
      // Both arguments must be non-null, otherwise a NullPointerException is thrown, so every
      // instance carries an identifier and a value.
      CryptoUtils.checkNotNull( policyQualifierId, qualifier );

      this.policyQualifierId = policyQualifierId;
      this.qualifier = qualifier;
      }

   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence e = new ASN1Sequence();
      e.addElement( this.policyQualifierId );
      e.addElement( this.qualifier );
      e.encode( tag, os );
      }

   @Override
   public String toString()
      {
      return "PolicyQualifierInfo [policyQualifierId=" + this.policyQualifierId +
            ", qualifier=" + this.qualifier + "]";
      }

   }
