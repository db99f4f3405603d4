package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link PolicyQualifiers}.
 * 
 */
final class PolicyQualifiersDecoder extends AbstractSequenceParser
   {
   /**
    * Инициализация декодера.
    */
   public PolicyQualifiersDecoder()
      {
      super( PolicyQualifierInfo.decoder );
      }

   /**
    * Декодит данные.
    * 
    * @param tag тег.
    * @param buffer буфер.
    * @return декодированный объект.
    * @throws Asn1Exception ошибка формата данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( Asn1Tag tag, InputStream buffer )
      throws IOException, Asn1Exception
      {
      // The factory is built from PolicyQualifierInfo.decoder, so each element of fields is a
      // PolicyQualifierInfo. The schema's SIZE (1..MAX) lower bound is not checked here.
      final SecureEnvelope fields =
         (SecureEnvelope)this.factory.decode( tag, buffer );

      return new PolicyQualifiers( fields );
      }

   }
