package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.AnyValue;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PolicyQualifierInfo ::= SEQUENCE { policyQualifierId PolicyQualifierId,
 *         qualifier ANY DEFINED BY policyQualifierId }
 * 
 * 
 */
public class PolicyQualifierInfo extends PrimitiveEncodable
   {
   private final ObjectIdentifier        policyQualifierId;
   private final AnyValue                qualifier;

   /**
    * {@link Asn1Codec} данного примитива.
    */
   public static final Asn1Codec         decoder = new PolicyQualifierInfoDecoder();

   /**
    * Устанавливает содержимое.
    * 
    * @param policyQualifierId идентификатор квалификатора.
    * @param qualifier значение.
    */
   public PolicyQualifierInfo( ObjectIdentifier policyQualifierId, AnyValue qualifier )
      {
      super( PolicyQualifierInfo.class );
      this.debug( "policyQualifierId=" + policyQualifierId + ", qualifier=" + qualifier );
      // Both fields are mandatory, and a null qualifier throws here rather than being encoded as
      // absent.
      CryptoUtils.checkNotNull( policyQualifierId, qualifier );

      this.policyQualifierId = policyQualifierId;
      this.qualifier = qualifier;
      }

   @Override
   public final void encodeTo( Asn1Tag tag, OutputStream os ) throws IOException
      {
      final SecureEnvelope e = new SecureEnvelope();
      e.add( this.policyQualifierId );
      // The qualifier is written as an opaque value, and its meaning is tied to policyQualifierId.
      e.add( this.qualifier );
      e.encodeTo( tag, os );
      }

   @Override
   public String toString()
      {
      return "PolicyQualifierInfo [policyQualifierId=" + this.policyQualifierId +
            ", qualifier=" + this.qualifier + "]";
      }

   }
