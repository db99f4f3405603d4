/*
 * Holds the notBefore and notAfter times of a certificate and checks a date against that range.
 * Both times are required and fixed at construction. encode writes them as a two-element sequence,
 * notBefore first, and the static decoder is the template used to read them back.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.asn12.Time;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

/**
 * Validity информация.
 * 
 * 
 */
public class Validity extends PrimitiveEncodable
   {
   private final Time                       notBefore; 
   private final Time                       notAfter;
   
   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template            decoder = new VersionPairDecoder();

   /**
    * Устанавливает значения.
    * 
    * @param notBefore начало срока действия.
    * @param notAfter окончание срока действия.
    */
   public Validity( Time notBefore, Time notAfter )
      {
      super( Validity.class );
      this.debug( "notBefore = " + notBefore + ", notAfter = " + notAfter );
      // Both times must be non-null, otherwise a NullPointerException is thrown, so checkValidity
      // and toString can call getDate without a null check.
      CryptoUtils.checkNotNull( notBefore, notAfter );

      this.notBefore = notBefore;
      this.notAfter = notAfter;
      }

   public final Time getNotBefore()
      {
      return this.notBefore;
      }

   public final Time getNotAfter()
      {
      return this.notAfter;
      }
   
   /**
    * Проверяет, покрывается ли дата промежутком дат действия Validity.
    * Условие успешности: <pre>
    * (notBefore <= date <= notAfter)
    * </pre>
    * @param date дата.
    * @throws CertificateExpiredException exception.
    * @throws CertificateNotYetValidException exception.
    */
   public final void checkValidity( Date date )
      throws CertificateExpiredException, CertificateNotYetValidException
      {
      this.debug( "date = " + date );

      // Checked before notBefore, so a date that fails both tests reports expiry. Both comparisons
      // are strict, so the bounds count as valid: a date equal to notAfter or to notBefore passes.
      if( date.after( this.notAfter.getDate() ) )
         throw new CertificateExpiredException();

      if( date.before( this.notBefore.getDate() ) )
         throw new CertificateNotYetValidException();
      }

   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence s = new ASN1Sequence();
      // The order must stay notBefore then notAfter, or a decoded range would come back swapped.
      s.addElement( this.notBefore );
      s.addElement( this.notAfter );
      s.encode( tag, os );
      }

   @Override
   public String toString()
      {
      // Prints the Date values from getDate rather than the Time objects themselves.
      return "Validity [notBefore=" + this.notBefore.getDate() + ", notAfter=" +
            this.notAfter.getDate() + "]";
      }

   }
