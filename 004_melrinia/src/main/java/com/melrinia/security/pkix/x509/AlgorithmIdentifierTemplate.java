/*
 * Decodes an algorithm identifier sequence into an AlgorithmIdentifier. The constructor registers
 * the expected elements, and decode reads them back by position.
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

final class AlgorithmIdentifierTemplate
    extends SequenceParser
{
    public AlgorithmIdentifierTemplate()
    {
        template.addElement( ASN1ObjectIdentifier.DECODER );
        // The parameters may be absent, and any type is accepted because their form depends on the
        // OID.
        template.addOptionalElement( ASN1Any.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier algorithm = (ASN1ObjectIdentifier)elements.elementAt( 0 );
        // Index 1 holds the optional parameters when present, and setParameters stores whatever is
        // found there, including null.
        ASN1Value parameters = elements.elementAt( 1 );

        AlgorithmIdentifier ai = new AlgorithmIdentifier( algorithm );
        ai.setParameters( parameters );
        return ai;
    }
}
