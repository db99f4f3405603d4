/*
 * Decodes a distinguished name as a SEQUENCE OF relative distinguished names, each read with
 * RelativeDistinguishedName's template, and builds a Name from the result.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.ExplicitTagChoice;

import java.io.IOException;
import java.io.InputStream;

final class NameDecoder
    extends ExplicitTagChoice
{ 
    public NameDecoder() {
        super(RelativeDistinguishedName.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream is) 
            throws InvalidBERException, IOException {

        ASN1Sequence rdns = (ASN1Sequence) this.choice.decode(tag, is);

        // The decoded sequence becomes the Name's element list as it is.
        return new Name(rdns);
    }
}
