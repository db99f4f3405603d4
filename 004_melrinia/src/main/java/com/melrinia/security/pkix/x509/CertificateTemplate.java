/*
 * Decodes a whole certificate: a sequence of the to-be-signed part, the signature algorithm and
 * the signature bits, each read by its own template. It then checks the signature bits and
 * assembles a Certificate. Unlike the other templates here it implements ASN1Template directly, so
 * it supplies tag matching and the default-tag decode itself.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

final class CertificateTemplate
    implements ASN1Template
{
    private final ASN1Sequence.Template templateSet;

    public CertificateTemplate()
    {
        this.templateSet = new ASN1Sequence.Template();
        // TBSCertificate ::= SEQUENCE  {
        this.templateSet.addElement( TBSCertificate.TEMPLATE );
        // signatureAlgorithm AlgorithmIdentifier,
        this.templateSet.addElement( AlgorithmIdentifier.TEMPLATE );
        // signatureValue BIT STRING
        this.templateSet.addElement( ASN1BitString.DECODER );
    }

    @Override
    public final boolean tagMatch( ASN1Tag tag )
    {
        // Only Certificate.TAG matches, so this template is not chosen for any other tag.
        return Certificate.TAG.equals( tag );
    }

    @Override
    public final ASN1Value decode( InputStream is )
        throws InvalidBERException, IOException
    {
        // When no tag is given, the certificate's own tag is assumed.
        return decode( Certificate.TAG, is );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = (ASN1Sequence)this.templateSet.decode( tag, is );

        // signatureValue BIT STRING
        ASN1BitString signature = (ASN1BitString)elements.elementAt( 2 );
        // The signature must be whole bytes. A bit string of 2047 bits has 1 pad bit and is
        // rejected, while one of 2048 bits has 0 pad bits and passes.
        if ( signature.getPadBits() != 0 )
        {
            throw new InvalidBERException( "Signature does not fall into an integral number of bytes" );
        }

        // TBSCertificate ::= SEQUENCE  {
        TBSCertificate tbsCertificate = (TBSCertificate)elements.elementAt( 0 );
        // signatureAlgorithm AlgorithmIdentifier,
        AlgorithmIdentifier signatureAlgorithm = (AlgorithmIdentifier)elements.elementAt( 1 );


        return new Certificate( tbsCertificate, signatureAlgorithm, signature );
    }

}
