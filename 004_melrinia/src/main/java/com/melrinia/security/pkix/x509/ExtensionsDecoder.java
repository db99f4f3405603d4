package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.ExplicitTagChoice;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a SEQUENCE OF Extension and wraps it. The caller's tag is passed through, so the list can
 * sit under an implicit tag.
 */
final class ExtensionsDecoder extends ExplicitTagChoice
{ 
    public ExtensionsDecoder() {
        super(Extension.decoder);
    }

    @Override
    public final ASN1Encodable decode(ASN1Tag tag, InputStream is)
            throws ASN1ParseException, IOException {
        return new Extensions((ASN1Sequence) this.choice.decode(tag, is));
    }
}
