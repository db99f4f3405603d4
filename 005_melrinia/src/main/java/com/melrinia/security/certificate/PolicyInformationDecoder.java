package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link PolicyInformation}.
 * 
 */
final class PolicyInformationDecoder extends AbstractTypedParser
   {
   /**
    * Инициализация декодера.
    */
   public PolicyInformationDecoder()
      {
      this.decoders.add( ObjectIdentifier.CODEC );
      this.decoders.addOptional( PolicyQualifiers.decoder );
      }

   /**
    * Декодирует обертку тега. Теги не проверяются.
    * 
    * @param tag тег.
    * @param buffer буфер.
    * @return восстановленный объект.
    * @throws Asn1Exception ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( Asn1Tag tag, InputStream buffer ) throws IOException,
      Asn1Exception
      {
      final SecureEnvelope fields =
         this.decodeFields( tag, buffer );

      // Element indexes follow the order in which decoders were registered in the constructor.
      // Index 1 is null when the optional qualifiers are absent.
      final ObjectIdentifier policyIdentifier = (ObjectIdentifier)fields.getElement( 0 );
      final PolicyQualifiers policyQualifiers = (PolicyQualifiers)fields.getElement( 1 );

      final PolicyInformation pi = new PolicyInformation( policyIdentifier );
      // A null qualifiers value is passed straight through, so the decoded object matches one
      // built without calling the setter.
      pi.setPolicyQualifiers( policyQualifiers );

      return pi;
      }
   }
