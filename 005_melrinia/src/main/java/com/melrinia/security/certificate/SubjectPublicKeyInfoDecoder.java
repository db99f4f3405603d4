package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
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
      this.decoders.addElement( AlgorithmIdentifier.TEMPLATE );
      this.decoders.addElement( ASN1BitString.DECODER );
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

      final AlgorithmIdentifier algorithm = 
         (AlgorithmIdentifier)fields.elementAt( 0 );
      final ASN1BitString subjectPublicKey = 
         (ASN1BitString)fields.elementAt( 1 );

      return new SubjectPublicKeyInfo( algorithm, subjectPublicKey );
      }
   }
