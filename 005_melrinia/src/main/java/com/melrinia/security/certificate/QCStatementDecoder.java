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
      this.decoders.add( ObjectIdentifier.CODEC );
      this.decoders.addOptional( AnyValue.CODEC );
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

      final ObjectIdentifier statementId = (ObjectIdentifier)fields.getElement( 0 );
      final AnyValue statementInfo = (AnyValue)fields.getElement( 1 );

      final QCStatement qs = new QCStatement( statementId );
      // The setter logs even when the value is null. Null keeps the field absent.
      qs.setStatementInfo( statementInfo );

      return qs;
      }
   }
