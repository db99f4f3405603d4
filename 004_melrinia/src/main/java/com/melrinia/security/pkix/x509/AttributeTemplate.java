package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an {@link AccessDescription}: an object identifier followed by a general name.
 */
final class AttributeTemplate
    extends SequenceParser
{

    public AttributeTemplate()
    {
        template.add( ASN1ObjectIdentifier.DECODER );
        template.add( GeneralName.TEMPLATE );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        // The object identifier and the general name are both required.
        ASN1Elements elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier)elements.get( 0 );
        GeneralName values = (GeneralName)elements.get( 1 );

        // The result is an AccessDescription, not an attribute class.
        return new AccessDescription( type, values );
    }

}
