package com.melrinia.security.certificate;

import com.melrinia.security.asn1.AnyValue;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Статья расширения QCStatements.
 * 
 * 
 */
public class QCStatement extends PrimitiveEncodable
   {
   private ObjectIdentifier statementId;
   private AnyValue         statementInfo;

   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec decoder = new QCStatementDecoder();

   /**
    * Инициализация идентификатором; statementInfo не задан.
    * 
    * @param statementId идентификатор статьи.
    */
   public QCStatement( ObjectIdentifier statementId )
      {
      super( QCStatement.class );
      this.debug( "statementId = " + statementId );
      // statementId is mandatory. statementInfo stays null until setStatementInfo is called.
      CryptoUtils.checkNotNull( statementId );

      this.statementId = statementId;
      }

   /**
    * Данные, зависящие от конкретного statementId.
    * 
    * @param statementInfo данные статьи.
    */
   public final void setStatementInfo( AnyValue statementInfo )
      {
      this.debug( "statementInfo = " + statementInfo );

      // Null is accepted and marks statementInfo as absent when the statement is encoded.
      this.statementInfo = statementInfo;
      }
   
   @Override
   public final void encodeTo( Asn1Tag tag, OutputStream os ) throws IOException
      {
      final SecureEnvelope e = new SecureEnvelope();
      e.add( this.statementId );
      // A null statementInfo is left out, which yields a SEQUENCE holding only the identifier.
      e.addOptional( this.statementInfo );
      e.encodeTo( tag, os );
      }

   @Override
   public String toString()
      {
      return "QCStatement [statementId=" + this.statementId + 
            ", statementInfo=" + this.statementInfo + "]";
      }

   }
