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
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link QCStatement}.
 * 
 */
final class QCStatementDecoder extends AbstractTypedParser
   {
   /**
    * Инициализация декодера.
    */
   public QCStatementDecoder()
      {
      this.decoders.addElement( ASN1ObjectIdentifier.TEMPLATE );
      this.decoders.addOptionalElement( ASN1Any.TEMPLATE );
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

      final ASN1ObjectIdentifier statementId = (ASN1ObjectIdentifier)fields.elementAt( 0 );
      final ASN1Any statementInfo = (ASN1Any)fields.elementAt( 1 );

      final QCStatement qs = new QCStatement( statementId );
      // The setter logs even when the value is null. Null keeps the field absent.
      qs.setStatementInfo( statementInfo );

      return qs;
      }
   }
