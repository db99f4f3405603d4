package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a sequence of an object identifier followed by a general name into an AccessDescription.
 */
final class OidQualifierDecoder extends AbstractTypedParser {
    public OidQualifierDecoder() {
        decoders.addDecoder(ObjectIdentifier.DECODER);
        decoders.addDecoder(GeneralName.DECODER);
    }

    @Override
    public final Asn1Encodable decodeImplicit(final Asn1Tag tag, final InputStream input)
            throws IOException, Asn1Exception {
        // The fields come back in registration order, so the object identifier is at index 0 and
        // the name is at index 1.
        final SecureEnvelope seq = decodeFields(tag, input);

        final ObjectIdentifier method = (ObjectIdentifier) seq.getElement(0);
        final GeneralName location = (GeneralName) seq.getElement(1);

        return new AccessDescription(method, location);
    }
}
