/*
 * Decodes the to-be-signed certificate sequence into a TBSCertificate. The constructor registers
 * one decoder per field in certificate order, and decode reads the resulting ten slots by index.
 * The two lists must stay aligned, because adding or reordering a slot shifts every index after
 * it. Decoded values are unwrapped from explicit tags and cast to their field types. They are
 * passed to the TBSCertificate constructor, and the unique IDs and extensions are set afterwards
 * through setters.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;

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
      // The version sits inside explicit tag [0] and holds an INTEGER.
      final ASN1Explicit.Template versionSlot = ASN1Explicit.getTemplate(
            ASN1Tag.get( 0 ), ASN1Integer.TEMPLATE );
      // A default wrapper shaped like a decoded version slot, so unwrapping it gives the v1
      // integer.
      final ASN1Explicit versionDefault = new ASN1Explicit(
         ASN1Tag.get( 0 ), Version.v1.toAsnInteger() );

      // Slot 0 gets a default because encoders omit the version when it is v1.
      this.decoders.addElement( versionSlot, versionDefault );
      // Slots 1 to 6 are required: serial number, signature algorithm, issuer, validity, subject
      // and key info. Issuer and subject share X500Name.TEMPLATE, so only their position tells
      // them apart.
      this.decoders.addElement( ASN1Integer.TEMPLATE );
      this.decoders.addElement( AlgorithmIdentifier.TEMPLATE );
      this.decoders.addElement( X500Name.TEMPLATE);
      this.decoders.addElement( Validity.decoder);
      this.decoders.addElement( X500Name.TEMPLATE);
      this.decoders.addElement( SubjectPublicKeyInfo.decoder);
      // The UID fields are optional: elementAt(7) and elementAt(8) are null when absent.
      this.decoders.addOptionalElement( ASN1Tag.get( 1 ), ASN1BitString.DECODER);
      this.decoders.addOptionalElement( ASN1Tag.get( 2 ), ASN1BitString.DECODER);
      // Extensions sit in an explicit [3] slot, so index 9 holds an ASN1Explicit wrapper, or null
      // when absent.
      this.decoders.addOptionalElement(
         new ASN1Explicit.Template( ASN1Tag.get( 3 ), Extensions.TEMPLATE) );
      }

   /**
    * Декодирует обертку тега. Теги не проверяются.
    * 
    * @param tag тег.
    * @param buffer буфер.
    * @return декодированный объект.
    * @throws InvalidBERException ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final ASN1Value decode( ASN1Tag tag, InputStream buffer ) throws InvalidBERException, IOException
      {
      final ASN1Sequence fields = this.decodeFields( tag, buffer );

      // A null slot is also read as v1; otherwise Version.fromAsnInteger maps the INTEGER inside
      // the wrapper.
      final ASN1Explicit versionExp = (ASN1Explicit)fields.elementAt( 0 );
      final Version version = 
         versionExp == null? 
            Version.v1 :
            Version.fromAsnInteger( (ASN1Integer)versionExp.getContent() );
      final ASN1Integer serialNumber = 
         (ASN1Integer) fields.elementAt( 1 );
      final AlgorithmIdentifier signatureAlgId = 
         (AlgorithmIdentifier) fields.elementAt( 2 );
      final X500Name issuer =
         (X500Name) fields.elementAt( 3 );
      final Validity validity = 
         (Validity) fields.elementAt( 4 );
      final X500Name subject = 
         (X500Name) fields.elementAt( 5 );
      final SubjectPublicKeyInfo subjectPublicKeyInfo = 
         (SubjectPublicKeyInfo) fields.elementAt( 6 );
      final ASN1BitString issuerUID = 
         (ASN1BitString)fields.elementAt( 7 );
      final ASN1BitString subjectUID = 
         (ASN1BitString)fields.elementAt( 8 );
      final ASN1Explicit extensionsExp = 
         (ASN1Explicit) fields.elementAt( 9 );
      // The Extensions object is the content of the [3] wrapper, so it is unwrapped before the
      // cast. When the slot is absent, extensions stay null.
      final Extensions extensions =
         extensionsExp == null? null: (Extensions) extensionsExp.getContent();

      // The constructor throws NullPointerException if any of the six required fields comes back
      // null.
      final TBSCertificate cert = new TBSCertificate( version, serialNumber, 
         signatureAlgId, issuer, validity, subject, subjectPublicKeyInfo );
      // The setters accept null, so absent optional slots simply leave those fields unset.
      cert.setIssuerUID( issuerUID );
      cert.setSubjectUID( subjectUID );
      cert.setExtensions( extensions );

      return cert;
      }
   }
