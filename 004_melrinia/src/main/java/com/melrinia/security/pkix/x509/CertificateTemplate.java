package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TemplateSet;

import java.io.IOException;
import java.io.InputStream;

final class CertificateTemplate
    implements ASN1Decoder
{
    private final ASN1TemplateSet templateSet;

    public CertificateTemplate()
    {
        this.templateSet = new ASN1TemplateSet();
        // TBSCertificate ::= SEQUENCE  {
        this.templateSet.add( TBSCertificate.TEMPLATE );
        // signatureAlgorithm AlgorithmIdentifier,
        this.templateSet.add( AlgorithmIdentifier.TEMPLATE );
        // signatureValue BIT STRING
        this.templateSet.add( ASN1BitString.DECODER );
    }

    @Override
    public final boolean supports( ASN1Tag tag )
    {
        return Certificate.TAG.equals( tag );
    }

    @Override
    public final ASN1Encodable decode( InputStream is )
        throws ASN1ParseException, IOException
    {
        return decode( Certificate.TAG, is );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        // The three parts are decoded in order: TBSCertificate, algorithm, signature.
        ASN1Elements elements = (ASN1Elements)this.templateSet.decode( tag, is );

        // signatureValue BIT STRING
        ASN1BitString signature = (ASN1BitString)elements.get( 2 );
        // The signature bit string must have no unused bits, so its length is a whole number of
        // bytes.
        if ( signature.getPadBits() != 0 )
        {
            throw new ASN1ParseException( "Signature does not fall into an integral number of bytes" );
        }

        // TBSCertificate ::= SEQUENCE  {
        TBSCertificate tbsCertificate = (TBSCertificate)elements.get( 0 );
        // signatureAlgorithm AlgorithmIdentifier,
        AlgorithmIdentifier signatureAlgorithm = (AlgorithmIdentifier)elements.get( 1 );


        return new Certificate( tbsCertificate, signatureAlgorithm, signature );
    }

}
