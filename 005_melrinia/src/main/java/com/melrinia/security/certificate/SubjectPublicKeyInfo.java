package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1BitString;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.core.exceptions.WrappedException;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Сертифицируемый открытый ключ и его тип.
 * 
 * <code>SubjectPublicKeyInfo ::= SEQUENCE {
 *    algorithm       AlgorithmIdentifier,
 *    subjectPublicKey BIT STRING }</code>
 * 
 * 
 */
public class SubjectPublicKeyInfo extends PrimitiveEncodable
   {
   private final AlgorithmIdentifier     algorithm;
   private final Asn1BitString           subjectPublicKey;

   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec         decoder = new SubjectPublicKeyInfoDecoder();

   /**
    * Устанавливает данные.
    * 
    * @param algorithm         {@link AlgorithmIdentifier}
    * @param subjectPublicKey  сертифицируемый открытый ключ.
    */
   public SubjectPublicKeyInfo( AlgorithmIdentifier algorithm,
      Asn1BitString subjectPublicKey )
      {
      super( SubjectPublicKeyInfo.class );
      this.debug( "algorithm = " + algorithm +
            ", subjectPublicKey = " + subjectPublicKey );
      // Called with no arguments, this check verifies nothing, so null algorithm and
      // subjectPublicKey are both accepted. getSubjectPublicKeyBytes and encodeTo then depend on
      // them being non-null.
      CryptoUtils.checkNotNull();

      this.algorithm = algorithm;
      this.subjectPublicKey = subjectPublicKey;
      }

   public final AlgorithmIdentifier getAlgorithm()
      {
      return this.algorithm;
      }

   public final Asn1BitString getSubjectPublicKey()
      {
      return this.subjectPublicKey;
      }
   
   /**
    * Возвращает содержимое <code>subjectPublicKey</code>.
    * 
    * @return содержимое <code>subjectPublicKey</code>.
    */
   public final byte[] getSubjectPublicKeyBytes()
      {
      // This returns the bit string's byte content. Any unused-bit count is not visible here.
      return this.subjectPublicKey.getBytes();
      }

   @Override
   public final void encodeTo( Asn1Tag tag, OutputStream os ) throws IOException
      {
      final SecureEnvelope e = new SecureEnvelope();
      e.add( this.algorithm );
      e.add( this.subjectPublicKey );
      e.encodeTo( tag, os );
      }

   @Override
   public String toString()
      {
      return "SubjectPublicKeyInfo [algorithm=" + this.algorithm + ", subjectPublicKey=" +
            this.subjectPublicKey + "]";
      }
   
   /**
    * Создает экземпляр {@link SubjectPublicKeyInfo} из байтового массива.
    *
    * @param subjectPublicKeyInfoBytes байтовый массив.
    * @return декодированный объект.
    * @throws WrappedException ошибка структуры данных.
    */
   public static SubjectPublicKeyInfo fromBytes( byte[] subjectPublicKeyInfoBytes )
      throws WrappedException
      {
      try
         {
         // The decoder has to consume exactly one SubjectPublicKeyInfo. The cast relies on
         // SubjectPublicKeyInfoDecoder returning that type.
         return (SubjectPublicKeyInfo)
            Asn1Util.decodeBytes( SubjectPublicKeyInfo.decoder, subjectPublicKeyInfoBytes );
         }
      catch( Asn1Exception e )
         {
         // Decoding errors are wrapped with code 2. IOException is not caught here.
         throw new WrappedException( 2, e );
         }
      }
   }
