package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractSetParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link RDN}.
 * 
 */
final class RDNDecoder extends AbstractSetParser
   {
   /**
    * Декодер.
    */
   public RDNDecoder()
      {
      super( AttributeValueAssertion.TEMPLATE );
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
      final ASN1Set fields = 
         (ASN1Set)this.factory.decode( tag, buffer );

      // This enforces the schema's SIZE (1..MAX): an empty SET is rejected rather than producing
      // an RDN with no AVAs.
      if( fields.size() > 0 )
         return new RDN( fields );

      throw new InvalidBERException( "RDN must have at least 1 element." );
      }
   }
