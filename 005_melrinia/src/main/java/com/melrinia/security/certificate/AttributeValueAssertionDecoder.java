/*
 * Decodes a SEQUENCE of an OID and a value of any type into an AttributeValueAssertion.
 * decodeFields reads the fields in the order the constructor registers them, and decode hands them
 * to the constructor by index.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

final class AttributeValueAssertionDecoder extends AbstractTypedParser {

    public AttributeValueAssertionDecoder() {
        decoders.addElement(ASN1ObjectIdentifier.TEMPLATE);
        // Both fields are required, unlike AlgorithmIdentifierDecoder, where the second field is
        // optional.
        decoders.addElement(ASN1Any.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(final ASN1Tag tag, final InputStream in)
            throws IOException, InvalidBERException {
        final ASN1Sequence record = decodeFields(tag, in);

        final ASN1ObjectIdentifier type = (ASN1ObjectIdentifier) record.elementAt(0);
        // When this is an ASN1Any, the constructor stores it without re-encoding.
        final ASN1Value value = record.elementAt(1);

        return new AttributeValueAssertion(type, value);
    }
}
