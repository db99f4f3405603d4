/*
 * Decodes one name component as a set of attribute assertions and rejects an empty set.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.ImplicitTagChoice;

import java.io.IOException;
import java.io.InputStream;

final class RelativeDistinguishedNameTemplate
    extends ImplicitTagChoice
{

    public RelativeDistinguishedNameTemplate()
    {
        // The choice decoder is built around the assertion template, and decode casts its result
        // to a set of those assertions.
        super( AttributeValueAssertion.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        // A set with zero assertions still decodes here, but then fails the size check with
        // InvalidBERException.
        ASN1Set avas = (ASN1Set)choice.decode( tag, is );

        // RelativeDistinguishedName ::= 
        // SET SIZE (1..MAX) OF AttributeValueAssertion
        if ( avas.size() <= 0 )
        {
            throw new InvalidBERException( "RDN must have at least 1 element." );
        }

        return new RelativeDistinguishedName( avas );

    }

}
