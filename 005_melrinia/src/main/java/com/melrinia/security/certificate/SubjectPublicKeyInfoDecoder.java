package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1BitString;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link SubjectPublicKeyInfo}.
 * 
 */
final class SubjectPublicKeyInfoDecoder extends AbstractTypedParser
   {
   /**
    * Инициализация декодера.
    */
   public SubjectPublicKeyInfoDecoder()
      {
      // Order matches the SEQUENCE definition: index 0 is the algorithm and index 1 is the key
      // bits.
      this.decoders.add( AlgorithmIdentifier.TEMPLATE );
      this.decoders.add( Asn1BitString.DECODER );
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

      final AlgorithmIdentifier algorithm = 
         (AlgorithmIdentifier)fields.getElement( 0 );
      final Asn1BitString subjectPublicKey = 
         (Asn1BitString)fields.getElement( 1 );

      return new SubjectPublicKeyInfo( algorithm, subjectPublicKey );
      }
   }
