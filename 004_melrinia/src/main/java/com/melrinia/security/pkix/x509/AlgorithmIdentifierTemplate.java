package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class AlgorithmIdentifierTemplate
    extends SequenceParser
{
    public AlgorithmIdentifierTemplate()
    {
        template.add( ASN1ObjectIdentifier.DECODER );
        template.addOptional( ASN1Any.DECODER );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        ASN1Elements elements = super.parseSequence( tag, is );

        // The OID is required and the parameters are optional.
        ASN1ObjectIdentifier algorithm = (ASN1ObjectIdentifier)elements.get( 0 );
        // Index 1 is null when the parameters are absent.
        ASN1Encodable parameters = elements.get( 1 );

        AlgorithmIdentifier ai = new AlgorithmIdentifier( algorithm );
        ai.setParameters( parameters );
        return ai;
    }
}
