package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a sequence of a type identifier followed by a value of any type into an
 * AttributeValueAssertion.
 */
final class AttributeValueAssertionDecoder extends AbstractTypedParser {

    public AttributeValueAssertionDecoder() {
        decoders.addDecoder(ObjectIdentifier.DECODER);
        decoders.addDecoder(Asn1Any.DECODER);
    }

    @Override
    public final Asn1Encodable decodeImplicit(final Asn1Tag tag, final InputStream in)
            throws IOException, Asn1Exception {
        final SecureEnvelope record = decodeFields(tag, in);

        final ObjectIdentifier type = (ObjectIdentifier) record.getElement(0);
        final Asn1Encodable value = record.getElement(1);

        return new AttributeValueAssertion(type, value);
    }
}
