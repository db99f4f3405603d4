package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1BitString;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link ReasonFlags}.
 *
 */
final class ReasonFlagsDecoder implements Asn1Codec
   {
   private final Asn1Codec bitStringDecoder;

   /**
    * Инициализация декодера.
    */
   public ReasonFlagsDecoder()
      {
      this.bitStringDecoder = Asn1BitString.DECODER;
      }

   /**
    * Подходит ли тег для декодирования?
    * 
    * @param tag тег.
    * @return <code>true</code>, если декодер подходит.
    */
   @Override
   public final boolean accepts( Asn1Tag tag )
      {
      // Only the universal BIT STRING tag is accepted. A context-tagged ReasonFlags reaches this
      // codec through decode(tag, buffer), which does not check the tag.
      return ReasonFlags.oid.equals( tag );
      }

   /**
    * Декодит данные.
    * 
    * @param buffer буфер.
    * @return декодированный объект.
    * @throws Asn1Exception ошибка формата данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( InputStream buffer )
      throws IOException, Asn1Exception
      {
      // With no explicit tag, the universal BIT STRING tag is assumed.
      return decode( ReasonFlags.oid, buffer );
      }

   /**
    * Декодит данные.
    * 
    * @param tag тег.
    * @param buffer буфер.
    * @return декодированный объект.
    * @throws Asn1Exception ошибка формата данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( Asn1Tag tag, InputStream buffer )
      throws IOException, Asn1Exception
      {
      // The caller's tag is passed through, so implicitly tagged bit strings decode the same way.
      final Asn1BitString bits = (Asn1BitString)
         this.bitStringDecoder.decode( tag, buffer );

      return new ReasonFlags( bits );
      }
   }
