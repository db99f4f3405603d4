/*
 * Holds one statement of the QCStatements extension: a required statement OID and optional
 * statement data whose meaning depends on that OID. The OID is fixed at construction, and the data
 * arrives later through setStatementInfo. QCStatementDecoder follows that order and passes null
 * when the data is absent. encode writes the OID first, then the optional data.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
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
   private ASN1ObjectIdentifier statementId;
   /**
    * Null until setStatementInfo is called, and null is valid: it means the statement has no data.
    */
   private ASN1Any         statementInfo;

   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template decoder = new QCStatementDecoder();

   /**
    * Инициализация идентификатором; statementInfo не задан.
    * 
    * @param statementId идентификатор статьи.
    */
   public QCStatement( ASN1ObjectIdentifier statementId )
      {
      super( QCStatement.class );
      this.debug( "statementId = " + statementId );
      CryptoUtils.checkNotNull( statementId );

      this.statementId = statementId;
      }

   /**
    * Данные, зависящие от конкретного statementId.
    * 
    * @param statementInfo данные статьи.
    */
   public final void setStatementInfo( ASN1Any statementInfo )
      {
      // Accepts null and replaces any earlier value. Unlike the constructor, there is no null
      // check.
      this.debug( "statementInfo = " + statementInfo );

      this.statementInfo = statementInfo;
      }
   
   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence e = new ASN1Sequence();
      e.addElement( this.statementId );
      // The optional path lets an instance with no statementInfo still encode as a one-element
      // sequence.
      e.addOptionalElement( this.statementInfo );
      e.encode( tag, os );
      }

   @Override
   public String toString()
      {
      return "QCStatement [statementId=" + this.statementId + 
            ", statementInfo=" + this.statementInfo + "]";
      }

   }
