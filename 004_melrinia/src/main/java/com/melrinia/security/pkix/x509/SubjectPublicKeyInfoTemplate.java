/*
 * Decodes a public key info sequence, an algorithm identifier followed by the key as a bit string,
 * and builds a SubjectPublicKeyInfo.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class SubjectPublicKeyInfoTemplate
    extends SequenceParser
{
    public SubjectPublicKeyInfoTemplate()
    {
        template.addElement( AlgorithmIdentifier.TEMPLATE );
        // Both elements are required, and their order fixes the indices read in decode. The key
        // bit string is passed on without the pad-bit check that CertificateTemplate applies to
        // the signature.
        template.addElement( ASN1BitString.DECODER );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );
        AlgorithmIdentifier algId = (AlgorithmIdentifier)elements.elementAt( 0 );
        ASN1BitString publicKey = (ASN1BitString)elements.elementAt( 1 );

        return new SubjectPublicKeyInfo( algId, publicKey );
    }

}
