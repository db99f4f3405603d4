/*
 * Decodes a SEQUENCE OF general names, reading each element with GeneralName's template, and wraps
 * the sequence in GeneralNames.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.ExplicitTagChoice;

import java.io.IOException;
import java.io.InputStream;

final class GeneralNamesDecoder
    extends ExplicitTagChoice
{

    public GeneralNamesDecoder() {
        super(GeneralName.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream is)
            throws InvalidBERException, IOException {
        // The given tag is forwarded to the inner choice, and the cast relies on it returning the
        // element sequence.
        return new GeneralNames((ASN1Sequence) this.choice.decode(tag, is));
    }
}
