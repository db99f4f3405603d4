/*
 * Decodes a two-element sequence, an object identifier followed by a general name, and returns an
 * AccessDescription built from them.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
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
        template.addElement( ASN1ObjectIdentifier.DECODER );
        // Both elements are registered as required rather than optional, and decode reads them at
        // indices 0 and 1 in this order.
        template.addElement( GeneralName.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier)elements.elementAt( 0 );
        // The cast relies on GeneralName.TEMPLATE, registered second, producing the value at index
        // 1.
        GeneralName values = (GeneralName)elements.elementAt( 1 );

        return new AccessDescription( type, values );
    }

}
