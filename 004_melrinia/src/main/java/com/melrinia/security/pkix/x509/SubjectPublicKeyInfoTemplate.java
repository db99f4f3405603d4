package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class SubjectPublicKeyInfoTemplate
    extends SequenceParser
{
    /**
     * The element order is fixed: algorithm identifier first, then the public key as a bit string.
     */
    public SubjectPublicKeyInfoTemplate()
    {
        template.add( AlgorithmIdentifier.TEMPLATE );
        template.add( ASN1BitString.DECODER );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        // Both elements are required, so indexes 0 and 1 are filled.
        ASN1Elements elements = super.parseSequence( tag, is );
        AlgorithmIdentifier algId = (AlgorithmIdentifier)elements.get( 0 );
        ASN1BitString publicKey = (ASN1BitString)elements.get( 1 );

        return new SubjectPublicKeyInfo( algId, publicKey );
    }

}
