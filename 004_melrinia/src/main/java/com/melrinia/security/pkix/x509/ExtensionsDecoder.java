/*
 * Decodes a SEQUENCE OF extensions, reading each element with Extension's template, and wraps the
 * resulting sequence in Extensions.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.ExplicitTagChoice;

import java.io.IOException;
import java.io.InputStream;

final class ExtensionsDecoder extends ExplicitTagChoice
{ 
    public ExtensionsDecoder() {
        super(Extension.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream is)
            throws InvalidBERException, IOException {
        // The given tag is passed to the inner choice, which returns the element sequence.
        return new Extensions((ASN1Sequence) this.choice.decode(tag, is));
    }
}
