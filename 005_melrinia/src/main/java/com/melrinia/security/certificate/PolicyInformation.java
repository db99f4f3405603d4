/*
 * Holds a policy OID with optional qualifiers and encodes them as a sequence whose second element
 * is optional. The OID is required and fixed at construction, while the qualifiers arrive later
 * through setPolicyQualifiers. PolicyInformationDecoder builds instances in that order, passing
 * null when the qualifiers are absent.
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
 * Структура PolicyInformation.
 * 
 * 
 */
public class PolicyInformation extends PrimitiveEncodable
   {
   private ASN1ObjectIdentifier              policyIdentifier;
   /**
    * Stays null until setPolicyQualifiers is called, and null is a valid state meaning no
    * qualifiers.
    */
   private PolicyQualifiers              policyQualifiers;

   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template         decoder = new PolicyInformationDecoder();

   /**
    * Инициализация идентификатором политики.
    * 
    * @param policyIdentifier идентификатор политики.
    */
   public PolicyInformation( ASN1ObjectIdentifier policyIdentifier )
      {
      super( PolicyInformation.class );
      this.debug( "policyIdentifier=" + policyIdentifier );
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
      // No null check and no debug output here: passing null clears an earlier value.
      this.policyQualifiers = policyQualifiers;
      }
   
   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence e = new ASN1Sequence();
      e.addElement( this.policyIdentifier );
      // The qualifiers go through addOptionalElement, the sequence's path for fields that may be
      // absent, so a null value is allowed here.
      e.addOptionalElement( this.policyQualifiers );
      e.encode( tag, os );
      }

   @Override
   public String toString()
      {
      return "PolicyInformation [policyIdentifier=" + this.policyIdentifier +
            ", policyQualifiers=" + this.policyQualifiers + "]";
      }
   }
