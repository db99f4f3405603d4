/*
 * Holds a public key as an algorithm identifier plus the raw key bits, and converts between that
 * pair and its sequence form. SubjectPublicKeyInfoDecoder reads the algorithm identifier, then the
 * bit string, and calls the constructor. fromBytes runs that decoder over a whole byte array.
 * encode writes the same two elements in the same order.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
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
   /**
    * Stored as the bit string object itself; getSubjectPublicKeyBytes asks it for bytes on each
    * call.
    */
   private final ASN1BitString           subjectPublicKey;

   /**
    * {@link ASN1Template} данного примитива.
    */
   public static final ASN1Template         decoder = new SubjectPublicKeyInfoDecoder();

   /**
    * Устанавливает данные.
    * 
    * @param algorithm         {@link AlgorithmIdentifier}
    * @param subjectPublicKey  сертифицируемый открытый ключ.
    */
   public SubjectPublicKeyInfo( AlgorithmIdentifier algorithm,
      ASN1BitString subjectPublicKey )
      {
      super( SubjectPublicKeyInfo.class );
      this.debug( "algorithm = " + algorithm +
            ", subjectPublicKey = " + subjectPublicKey );
      CryptoUtils.checkNotNull();

      this.algorithm = algorithm;
      this.subjectPublicKey = subjectPublicKey;
      }

   public final AlgorithmIdentifier getAlgorithm()
      {
      return this.algorithm;
      }

   public final ASN1BitString getSubjectPublicKey()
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
      // Returns the key content as ASN1BitString.getBytes gives it, without the surrounding
      // algorithm identifier or sequence.
      return this.subjectPublicKey.getBytes();
      }

   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      final ASN1Sequence e = new ASN1Sequence();
      // The order must match the decoder's slots, algorithm at index 0 and key at index 1, or
      // encoded data would not decode back.
      e.addElement( this.algorithm );
      e.addElement( this.subjectPublicKey );
      e.encode( tag, os );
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
         // The cast holds because this decoder builds a SubjectPublicKeyInfo on every successful
         // decode.
         return (SubjectPublicKeyInfo)
            Asn1Util.decodeBytes( SubjectPublicKeyInfo.decoder, subjectPublicKeyInfoBytes );
         }
      catch( InvalidBERException e )
         {
         // Only InvalidBERException is caught here. Malformed input therefore reaches callers as a
         // WrappedException carrying the original exception.
         throw new WrappedException( 2, e );
         }
      }
   }
