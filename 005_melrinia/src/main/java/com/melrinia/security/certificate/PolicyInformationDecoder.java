package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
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
      this.decoders.addElement( ASN1ObjectIdentifier.TEMPLATE );
      this.decoders.addOptionalElement( PolicyQualifiers.decoder );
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

      // Element indexes follow the order in which decoders were registered in the constructor.
      // Index 1 is null when the optional qualifiers are absent.
      final ASN1ObjectIdentifier policyIdentifier = (ASN1ObjectIdentifier)fields.elementAt( 0 );
      final PolicyQualifiers policyQualifiers = (PolicyQualifiers)fields.elementAt( 1 );

      final PolicyInformation pi = new PolicyInformation( policyIdentifier );
      // A null qualifiers value is passed straight through, so the decoded object matches one
      // built without calling the setter.
      pi.setPolicyQualifiers( policyQualifiers );

      return pi;
      }
   }
