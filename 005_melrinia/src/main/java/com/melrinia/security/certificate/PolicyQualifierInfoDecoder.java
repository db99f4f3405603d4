package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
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
      this.decoders.addElement( ASN1ObjectIdentifier.TEMPLATE );
      this.decoders.addElement( ASN1Any.TEMPLATE );
      }

   /**
    * Декодирует обертку тега. Теги не проверяются.
    * 
    * @param tag тег.
    * @param buffer буфер.
    * @return восстановленный объект.
    * @throws InvalidBERException ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final ASN1Value decode( ASN1Tag tag, InputStream buffer ) throws IOException,
      InvalidBERException
      {
      final ASN1Sequence fields =
         this.decodeFields( tag, buffer );

      // Both fields are registered as mandatory, so neither index is expected to be null here.
      final ASN1ObjectIdentifier policyQualifierId = (ASN1ObjectIdentifier)fields.elementAt( 0 );
      final ASN1Any qualifier = (ASN1Any)fields.elementAt( 1 );

      // If decoding ever produced null, the constructor's null check would reject it.
      return new PolicyQualifierInfo( policyQualifierId, qualifier );
      }
   }
