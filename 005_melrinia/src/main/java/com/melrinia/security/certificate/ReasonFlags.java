/*
 * Represents a BIT STRING of revocation reason flags. The bits are stored as a BitSet, and the
 * plain BIT STRING tag is always reported. ReasonFlagsDecoder reads a bit string and passes it to
 * the constructor. encode rebuilds an ASN1BitString from the stored bits.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.core.logging.LogFactory;
import com.melrinia.security.core.logging.LogSink;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

/**
 * <code>ReasonFlags ::= BIT STRING</code>
 * 
 */
public class ReasonFlags extends AbstractASN1Primitive
   {
   public static final ASN1Tag           TAG     = ASN1BitString.TAG;
   public static final ASN1Template         decoder = new ReasonFlagsDecoder();

   private final BitSet                  bits;

   private static final LogSink		     logger  = LogFactory.create( ReasonFlags.class );

   /**
    * Инициализация значением.
    * 
    * @param bits значение.
    */
   public ReasonFlags( ASN1BitString bits )
      {
      logger.debug( "bits = " + bits );
      // A null argument throws NullPointerException before toBitSet is reached.
      CryptoUtils.checkNotNull( bits );

      // The bits are copied into a BitSet here, and the ASN1BitString passed in is not kept.
      this.bits = bits.toBitSet();
      }
   
   @Override
   public final void encode( ASN1Tag tag, OutputStream os ) throws IOException
      {
      // The bit count is BitSet.length(), one past the highest set bit, so trailing zero bits are
      // not written. For example, bits 1 and 3 set give length 4, and no bits set give length 0.
      new ASN1BitString( this.bits, this.bits.length() ).encode( tag, os );
      }

   @Override
   public final ASN1Tag getTag()
      {
      // Always the BIT STRING tag, whatever tag a caller passes to encode.
      return TAG;
      }

   @Override
   public String toString()
      {
      return "ReasonFlags [bits=" + this.bits + "]";
      }

   }
