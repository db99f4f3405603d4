package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link com.melrinia.security.asn1.Asn1Codec} для {@link ReasonFlags}.
 *
 */
final class ReasonFlagsDecoder implements ASN1Template
   {
   private final ASN1Template bitStringDecoder;

   /**
    * Инициализация декодера.
    */
   public ReasonFlagsDecoder()
      {
      this.bitStringDecoder = ASN1BitString.DECODER;
      }

   /**
    * Подходит ли тег для декодирования?
    * 
    * @param tag тег.
    * @return <code>true</code>, если декодер подходит.
    */
   @Override
   public final boolean tagMatch( ASN1Tag tag )
      {
      // Only the universal BIT STRING tag is accepted. A context-tagged ReasonFlags reaches this
      // codec through decode(tag, buffer), which does not check the tag.
      return ReasonFlags.TAG.equals( tag );
      }

   /**
    * Декодит данные.
    * 
    * @param buffer буфер.
    * @return декодированный объект.
    * @throws InvalidBERException ошибка формата данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final ASN1Value decode( InputStream buffer )
      throws IOException, InvalidBERException
      {
      // With no explicit tag, the universal BIT STRING tag is assumed.
      return decode( ReasonFlags.TAG, buffer );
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
      // The caller's tag is passed through, so implicitly tagged bit strings decode the same way.
      final ASN1BitString bits = (ASN1BitString)
         this.bitStringDecoder.decode( tag, buffer );

      return new ReasonFlags( bits );
      }
   }
