package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.Asn1TimeValue;
import com.melrinia.security.asn1.GeneralizedTime;
import com.melrinia.security.asn1.UtcTime;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link Asn1Codec} для {@link Time}.
 * 
 */
public final class TimeDecoder implements Asn1Codec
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
      registry.addAlternative( UtcTime.CODEC );
      registry.addAlternative( GeneralizedTime.CODEC );
      }

   /**
    * Подходит ли тег для декодирования?
    * 
    * @param tag тег.
    * @return true, если декодер подходит.
    */
   @Override
   public final boolean accepts( Asn1Tag tag )
      {
      return registry.accepts( tag );
      }

   /**
    * Декодирует обертку тега. Теги не проверяются.
    * 
    * @param is входной поток.
    * @return восстановленный объект.
    * @throws Asn1Exception ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( InputStream is )
      throws Asn1Exception, IOException
      {
      // The cast assumes the registry wraps each decoded alternative in an Asn1Tagged, which
      // carries the matched tag used below.
      final Asn1Tagged av = (Asn1Tagged)this.registry.decode( is );

      // The two registered alternatives are UtcTime and GeneralizedTime, so any tag other than
      // UtcTime.TAG is taken to be GeneralizedTime. A third alternative added to the registry
      // would need its own branch here.
      if( av.getTag() == UtcTime.TAG )
         return new Time( TimeType.UTC_TIME, (Asn1TimeValue)av.getValue() );
      else
         return new Time( TimeType.GENERALIZED_TIME,
            (Asn1TimeValue)av.getValue() );
      }

   /**
    * Декодирует примитивное значение. Теги не проверяются.
    * 
    * @param tag тег.
    * @param is входной поток.
    * @return восстановленный объект.
    * @throws Asn1Exception ошибка структуры данных.
    * @throws IOException ошибка ввода/вывода.
    */
   @Override
   public final Asn1Encodable decode( Asn1Tag tag, InputStream is )
      throws Asn1Exception, IOException
      {
      // The outer tag is ignored, and the registry picks the alternative from the stream itself.
      // An implicitly retagged Time would not decode through this path.
      return this.decode( is );
      }
   }
