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

final class AttributeValueAssertionTemplate
    extends SequenceParser
{

    public AttributeValueAssertionTemplate()
    {
        // type AttributeType,
        template.add( ASN1ObjectIdentifier.DECODER );
        // value AttributeValue
        template.add( ASN1Any.DECODER );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        ASN1Elements elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier)elements.get( 0 );
        // The value is decoded as ANY, so the constructor takes the direct branch.
        ASN1Encodable value = elements.get( 1 );

        return new AttributeValueAssertion( type, value );
    }

}
