/*
 * Decodes the two time bounds of a validity period and builds a Validity from them.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;
import com.melrinia.security.pkix.primitive.Time;

import java.io.IOException;
import java.io.InputStream;

final class ValidityTemplate
    extends SequenceParser
{
    public ValidityTemplate()
    {
        template.addElement( Time.TEMPLATE );
        // The same Time template serves both bounds, so only their order tells them apart: element
        // 0 becomes notBefore and element 1 becomes notAfter.
        template.addElement( Time.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );

        Time notBefore = (Time)elements.elementAt( 0 );
        Time notAfter = (Time)elements.elementAt( 1 );

        return new Validity( notBefore, notAfter );
    }

}
