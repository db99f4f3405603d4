package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1UTCTime;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1TimeBase;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Tagged;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link ASN1Template} для {@link Time}.
 * 
 */
public final class TimeDecoder implements ASN1Template
   {
   /**
    * Распознаватель.
    */
   private final Asn1Choice registry = new Asn1Choice();

   /**
    * Инициализация распознавателя.
    */
   public TimeDecoder()
      {
      // The order in which alternatives are added is the order the registry tries them against an
      // incoming tag.
      registry.addAlternative( ASN1UTCTime.TEMPLATE );
      registry.addAlternative( ASN1GeneralizedTime.TEMPLATE );
      }

   /**
    * Подходит ли тег для декодирования?
    * 
    * @param tag тег.
    * @return true, если декодер подходит.
    */
   @Override
   public final boolean tagMatch( ASN1Tag tag )
      {
      return registry.tagMatch( tag );
      }

   /**
    * Декодирует обертку тега. Теги не проверяются.
    * 
    * @param is входной поток.
    * @return восстановленный объект.
    * @throws InvalidBERException ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final ASN1Value decode( InputStream is )
      throws InvalidBERException, IOException
      {
      // The cast assumes the registry wraps each decoded alternative in an Asn1Tagged, which
      // carries the matched tag used below.
      final Asn1Tagged av = (Asn1Tagged)this.registry.decode( is );

      // The two registered alternatives are ASN1UTCTime and ASN1GeneralizedTime, so any tag other than
      // ASN1UTCTime.TAG is taken to be ASN1GeneralizedTime. A third alternative added to the registry
      // would need its own branch here.
      if( av.getTag() == ASN1UTCTime.TAG )
         return new Time( TimeType.UTC_TIME, (AbstractASN1TimeBase)av.getValue() );
      else
         return new Time( TimeType.GENERALIZED_TIME,
            (AbstractASN1TimeBase)av.getValue() );
      }

   /**
    * Декодирует примитивное значение. Теги не проверяются.
    * 
    * @param tag тег.
    * @param is входной поток.
    * @return восстановленный объект.
    * @throws InvalidBERException ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final ASN1Value decode( ASN1Tag tag, InputStream is )
      throws InvalidBERException, IOException
      {
      // The outer tag is ignored, and the registry picks the alternative from the stream itself.
      // An implicitly retagged Time would not decode through this path.
      return this.decode( is );
      }
   }
