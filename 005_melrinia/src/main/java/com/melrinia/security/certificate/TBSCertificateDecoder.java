package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1BitString;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Explicit;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Slot;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link TBSCertificate}.
 * 
 */
final class TBSCertificateDecoder extends AbstractTypedParser
   {
   /**
    * Инициализация декодера.
    */
   public TBSCertificateDecoder()
      {
      // Version is explicit [0] INTEGER. When it is absent, the slot falls back to versionDefault,
      // which represents v1.
      final Asn1Slot versionSlot = Asn1Explicit.slot(
            Asn1Tag.context( 0 ), Asn1Primitive.CODEC );
      final Asn1Explicit versionDefault = new Asn1Explicit(
         Asn1Tag.context( 0 ), Version.v1.toAsnInteger() );

      this.decoders.add( versionSlot, versionDefault );
      this.decoders.add( Asn1Primitive.CODEC );
      this.decoders.add( AlgorithmIdentifier.TEMPLATE );
      this.decoders.add( X500Name.CODEC);
      this.decoders.add( Validity.decoder);
      this.decoders.add( X500Name.CODEC);
      this.decoders.add( SubjectPublicKeyInfo.decoder);
      // The UID fields are registered with add, not addOptional. getElement(7) and getElement(8)
      // are still read as possibly null below.
      this.decoders.add( Asn1Tag.context( 1 ), Asn1BitString.DECODER);
      this.decoders.add( Asn1Tag.context( 2 ), Asn1BitString.DECODER);
      // Extensions sit in an explicit [3] slot, so index 9 holds an Asn1Explicit wrapper, or null
      // when absent.
      this.decoders.addOptional( 
         new Asn1Slot( Asn1Tag.context( 3 ), Extensions.CODEC) );
      }

   /**
    * Декодирует обертку тега. Теги не проверяются.
    * 
    * @param tag тег.
    * @param buffer буфер.
    * @return декодированный объект.
    * @throws Asn1Exception ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( Asn1Tag tag, InputStream buffer ) throws Asn1Exception, IOException
      {
      final SecureEnvelope fields = this.decodeFields( tag, buffer );

      // The null branch covers the case where the slot yields nothing. The registered default
      // otherwise also decodes to v1.
      final Asn1Explicit versionExp = (Asn1Explicit)fields.getElement( 0 );
      final Version version = 
         versionExp == null? 
            Version.v1 :
            Version.fromAsnInteger( (Asn1Primitive)versionExp.getValue() );
      final Asn1Primitive serialNumber = 
         (Asn1Primitive) fields.getElement( 1 );
      final AlgorithmIdentifier signatureAlgId = 
         (AlgorithmIdentifier) fields.getElement( 2 );
      final X500Name issuer =
         (X500Name) fields.getElement( 3 );
      final Validity validity = 
         (Validity) fields.getElement( 4 );
      final X500Name subject = 
         (X500Name) fields.getElement( 5 );
      final SubjectPublicKeyInfo subjectPublicKeyInfo = 
         (SubjectPublicKeyInfo) fields.getElement( 6 );
      final Asn1BitString issuerUID = 
         (Asn1BitString)fields.getElement( 7 );
      final Asn1BitString subjectUID = 
         (Asn1BitString)fields.getElement( 8 );
      final Asn1Explicit extensionsExp = 
         (Asn1Explicit) fields.getElement( 9 );
      final Extensions extensions =
         extensionsExp == null? null: (Extensions) extensionsExp.getValue();

      // Optional fields are applied through setters after construction. Null values leave them
      // unset.
      final TBSCertificate cert = new TBSCertificate( version, serialNumber, 
         signatureAlgId, issuer, validity, subject, subjectPublicKeyInfo );
      cert.setIssuerUID( issuerUID );
      cert.setSubjectUID( subjectUID );
      cert.setExtensions( extensions );

      return cert;
      }
   }
