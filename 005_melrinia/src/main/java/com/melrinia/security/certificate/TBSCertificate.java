/*
 * Models the to-be-signed body of an X.509 certificate. Seven fields are fixed at construction,
 * and three optional ones are set afterwards: issuer and subject unique IDs and extensions.
 * TBSCertificateDecoder calls the constructor first and then the three setters, so a decoded
 * instance may hold null in any optional field. Extension queries go through the Extensions object
 * and return null or an empty set when none are set. encode writes fields in certificate order,
 * omits the version when it is v1 and tags the optional fields [1], [2] and [3].
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.core.exceptions.WrappedException;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * To Be Signed Certificate смысл: это 
 * X.509 сертификат до подписания. 
 * 
 * 
 */
public class TBSCertificate extends PrimitiveEncodable
   {
   /**
    * Never null, because a null version passed to the constructor becomes Version.v1.
    */
   private final Version           version;
   private final ASN1Integer     serialNumber;
   private final AlgorithmIdentifier       signatureAlgId;
   private final X500Name                  issuer;
   private final Validity                  validity;
   private final X500Name                  subject;
   private final SubjectPublicKeyInfo      subjectPublicKeyInfo;
   /**
    * These three fields stay null until their setters run. Null means absent, both for the has
    * methods and for encode.
    */
   private ASN1BitString                   issuerUID;
   private ASN1BitString                   subjectUID;
   private Extensions                      extensions;

   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template           decoder = new TBSCertificateDecoder();

   /**
    * Устанавливает данные.
    * 
    * @param version версия сертификата.
    * @param serialNumber серийный номер.
    * @param signatureAlgId алгоритм подписи.
    * @param issuer имя издателя.
    * @param validity срок действия.
    * @param subject имя субъекта.
    * @param subjectPublicKeyInfo сертифицируемый ключ.
    */
   public TBSCertificate( Version version, ASN1Integer serialNumber,
      AlgorithmIdentifier signatureAlgId, X500Name issuer, Validity validity, X500Name subject,
      SubjectPublicKeyInfo subjectPublicKeyInfo )
      {
      super( TBSCertificate.class );
      this.debug( "ver = " + version + ", serial = " + CryptoUtils.toHex( serialNumber.toByteArray() )
            + ", signAlg = " + signatureAlgId + ", issuer = " + issuer + ", validity = " + validity +
            ", subject = " + subject + ", spki = " + subjectPublicKeyInfo );
      // Every argument except version must be non-null, otherwise a NullPointerException is
      // thrown.
      CryptoUtils.checkNotNull( serialNumber, signatureAlgId, issuer, validity,
         subject, subjectPublicKeyInfo );

      // The default lets callers and the decoder pass null for a missing version. encode compares
      // this value with Version.v1 to decide whether the version is written at all.
      this.version = version == null? Version.v1: version;
      this.serialNumber = serialNumber;
      this.signatureAlgId = signatureAlgId;
      this.issuer = issuer;
      this.validity = validity;
      this.subject = subject;
      this.subjectPublicKeyInfo = subjectPublicKeyInfo;
      }

   public final Version getVersion()
      {
      return this.version;
      }

   public final ASN1Integer getSerialNumber()
      {
      return this.serialNumber;
      }

   public final AlgorithmIdentifier getSignatureAlgId()
      {
      return this.signatureAlgId;
      }

   public final X500Name getIssuer()
      {
      return this.issuer;
      }

   public final Validity getValidity()
      {
      return this.validity;
      }

   public final X500Name getSubject()
      {
      return this.subject;
      }

   public final SubjectPublicKeyInfo getSubjectPublicKeyInfo()
      {
      return this.subjectPublicKeyInfo;
      }

   /**
    * Устанавливает <code>issuerUID</code>.
    * 
    * @param issuerUID <code>issuerUID</code>.
    */
   public final void setIssuerUID( ASN1BitString issuerUID )
      {
      this.debug( "issuerUID = " + issuerUID );

      // No null check: passing null clears the field, and hasIssuerUID then returns false.
      this.issuerUID = issuerUID;
      }

   /**
    * Определяет, задан ли <code>issuerUID</code>.
    * 
    * @return true если задан.
    */
   public final boolean hasIssuerUID()
      {
      return this.issuerUID != null;
      }

   public final ASN1BitString getIssuerUID()
      {
      return this.issuerUID;
      }

   /**
    * Устанавливает <code>subjectUID</code>.
    * 
    * @param subjectUID <code>subjectUID</code>.
    */
   public final void setSubjectUID( ASN1BitString subjectUID )
      {
      this.debug( "subjectUID = " + subjectUID );

      // Same rule as setIssuerUID: null clears the field, and hasSubjectUID then returns false.
      this.subjectUID = subjectUID;
      }
   
   /**
    * Определяет, задан ли <code>subjectUID</code>.
    * 
    * @return true если задан.
    */
   public final boolean hasSubjectUID()
      {
      return this.subjectUID != null;
      }

   public final ASN1BitString getSubjectUID()
      {
      return this.subjectUID;
      }

   /**
    * Устанавливает расширения.
    * 
    * @param extensions расширения.
    */
   public final void setExtensions( Extensions extensions )
      {
      this.debug( "exts = " + extensions );

      this.extensions = extensions;
      }

   /**
    * Список расширений.
    * 
    * @return список расширений или null, если расширения не заданы.
    */
   @SuppressWarnings( "unchecked" )
   public final List getExtensionList() throws WrappedException
      {
      // Returns null rather than an empty list when no extensions were set, so callers must check
      // for null. The declared WrappedException can only come from getAllExtensions.
      return this.extensions == null? null: this.extensions.getAllExtensions();
      }
   
   /**
    * Содержит ли заданное расширение?
    * 
    * @param oid идентификатор расширения.
    * @return true, если содержит.
    */
   public final boolean hasExtension( ASN1ObjectIdentifier oid )
      {
      this.debug( "oid = " + oid );
      // Presence means getExtension returned non-null. No extensions set and an OID that is not
      // found both count as absent.
      return this.getExtension( oid ) != null;
      }

   /**
    * Возвращает расширение или null если не найдено.
    * 
    * @param oid OID расширения
    * @return расширение.
    */
   public final CertExtension getExtension( ASN1ObjectIdentifier oid )
      {
      this.debug( "oid = " + oid );
      return this.extensions == null? null: this.extensions.getExtension( oid );
      }

   /**
    * Возвращает OID расширений с заданным признаком критичности.
    *
    * @param isCritical - требуемый признак критичности.
    * @return OID расширений.
    */
   public final Set getCriticalExtensionOids( boolean isCritical )
      {
      this.debug( "isCritical = " + isCritical );

      // The result holds OID strings, so an OID that appears twice among the extensions is listed
      // once. With no extensions the set is empty, not null.
      Set<String> result = new HashSet<String>();

      if(this.extensions != null )
         {
         final int count = this.extensions.size();

         for( int i = 0; i < count; i++ )
            {
            // Reading by index through getElement avoids getAllExtensions, so this method declares
            // no WrappedException.
            CertExtension ext = (CertExtension) this.extensions.getElement( i );
            // For example, with extension A critical and B not, passing true returns only A's OID
            // string and passing false returns only B's.
            if( ext.isCritical() == isCritical )
               result.add( ext.getExtnId().toString() );
            }
         }

      return result;
      }

   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence s = new ASN1Sequence();
      // Compared by reference with the Version.v1 constant. v1 is left out, following the DER rule
      // that omits a DEFAULT value; any other version is wrapped in explicit tag [0].
      if( this.version != Version.v1 )
         s.addElement( new ASN1Explicit( ASN1Tag.get( 0 ), this.version.toAsnInteger() ) );
      s.addElement( this.serialNumber );
      s.addElement( this.signatureAlgId );
      s.addElement( this.issuer );
      s.addElement( this.validity );
      s.addElement( this.subject );
      s.addElement( this.subjectPublicKeyInfo );
      // The UIDs take tags [1] and [2] in place of the BIT STRING tag, while extensions go inside
      // an explicit [3] wrapper, matching the decoder's slots 7 to 9.
      s.addOptionalElement( ASN1Tag.get( 1 ), this.issuerUID );
      s.addOptionalElement( ASN1Tag.get( 2 ), this.subjectUID );
      s.addOptionalExplicitElement( ASN1Tag.get( 3 ), this.extensions );
      s.encode( tag, os );
      }

   @Override
   public String toString()
      {
      return "TBSCertificate [version=" + this.version + ", serialNumber=" + this.serialNumber +
            ", signatureAlgId=" + this.signatureAlgId + ", issuer=" + this.issuer + ", validity=" +
            this.validity + ", subject=" + this.subject +
            ", spki=" + this.subjectPublicKeyInfo + ", issuerUID=" + this.issuerUID +
            ", subjectUID=" + this.subjectUID + ", extensions=" + this.extensions + "]";
      }
   }
