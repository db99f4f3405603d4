/*
 * Decodes a SEQUENCE of an OID and a GeneralName into an AccessDescription. The OID is passed as
 * the method and the GeneralName as the location. Both fields are required and are read by index
 * in registration order.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

final class OidQualifierDecoder extends AbstractTypedParser {
    public OidQualifierDecoder() {
        decoders.addElement(ASN1ObjectIdentifier.TEMPLATE);
        // Index 0 is the OID and index 1 the GeneralName; decode reads them in this order.
        decoders.addElement(GeneralName.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(final ASN1Tag tag, final InputStream input)
            throws IOException, InvalidBERException {
        final ASN1Sequence seq = decodeFields(tag, input);

        final ASN1ObjectIdentifier method = (ASN1ObjectIdentifier) seq.elementAt(0);
        final GeneralName location = (GeneralName) seq.elementAt(1);

        return new AccessDescription(method, location);
    }
}
