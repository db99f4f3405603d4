package com.melrinia.security.certificate;

import com.melrinia.security.asn1.AnyValue;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link PolicyQualifierInfo}.
 * 
 */
final class PolicyQualifierInfoDecoder extends AbstractTypedParser
   {
   /**
    * Инициализация декодера.
    */
   public PolicyQualifierInfoDecoder()
      {
      this.decoders.add( ObjectIdentifier.CODEC );
      this.decoders.add( AnyValue.CODEC );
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

      // Both fields are registered as mandatory, so neither index is expected to be null here.
      final ObjectIdentifier policyQualifierId = (ObjectIdentifier)fields.getElement( 0 );
      final AnyValue qualifier = (AnyValue)fields.getElement( 1 );

      // If decoding ever produced null, the constructor's null check would reject it.
      return new PolicyQualifierInfo( policyQualifierId, qualifier );
      }
   }
