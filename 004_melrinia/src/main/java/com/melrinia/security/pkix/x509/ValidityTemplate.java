package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;
import com.melrinia.security.pkix.asn1.Time;

import java.io.IOException;
import java.io.InputStream;

final class ValidityTemplate
    extends SequenceParser
{
    public ValidityTemplate()
    {
        // notBefore comes first, then notAfter; decode reads them by position.
        template.add( Time.parser );
        template.add( Time.parser );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        // Both times are required; the Validity constructor rejects null.
        ASN1Elements elements = super.parseSequence( tag, is );

        Time notBefore = (Time)elements.get( 0 );
        Time notAfter = (Time)elements.get( 1 );

        return new Validity( notBefore, notAfter );
    }

}
