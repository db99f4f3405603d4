package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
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
    * @throws InvalidBERException ошибка формата данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final ASN1Value decode( ASN1Tag tag, InputStream buffer )
      throws IOException, InvalidBERException
      {
      // The factory is built from PolicyQualifierInfo.decoder, so each element of fields is a
      // PolicyQualifierInfo. The schema's SIZE (1..MAX) lower bound is not checked here.
      final ASN1Sequence fields =
         (ASN1Sequence)this.factory.decode( tag, buffer );

      return new PolicyQualifiers( fields );
      }

   }
