/*
 * Decodes the type-and-value pair of a distinguished name component into an
 * AttributeValueAssertion.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class AttributeValueAssertionTemplate
    extends SequenceParser
{

    /**
     * Both elements are required, and the value uses the ANY decoder so that a value of any
     * attribute type is accepted.
     */
    public AttributeValueAssertionTemplate()
    {
        // type AttributeType,
        template.addElement( ASN1ObjectIdentifier.DECODER );
        // value AttributeValue
        template.addElement( ASN1Any.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier)elements.elementAt( 0 );
        // The value is passed on as a plain ASN1Value. The AttributeValueAssertion constructor
        // keeps it directly when it is already an ANY, and otherwise re-encodes it and decodes it
        // again.
        ASN1Value value = elements.elementAt( 1 );

        return new AttributeValueAssertion( type, value );
    }

}
