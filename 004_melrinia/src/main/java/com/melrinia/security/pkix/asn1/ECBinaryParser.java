/*
 * Decodes the six-element SEQUENCE that ECBinary.encode writes, in order, where the first element,
 * an explicit [0] version, may be missing and then takes a default of zero.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Explicit;

import java.io.IOException;
import java.io.InputStream;

final class ECBinaryParser extends SequenceParser {

    public ECBinaryParser() {
        super();
        // Registered for an absent [0] version, so that element 0 is still an ASN1Explicit whose
        // content decode can unwrap.
        ASN1Explicit versionDefault = new ASN1Explicit(ASN1Tag.get(0L), new ASN1Integer(0L));
        getTemplate().addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0L), ASN1Integer.DECODER), versionDefault);
        getTemplate().addElement(BinaryField.PARSER);
        getTemplate().addElement(ASN1Integer.DECODER);
        getTemplate().addElement(ASN1OctetString.DECODER);
        getTemplate().addElement(ASN1Integer.DECODER);
        getTemplate().addElement(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        // The version is unwrapped from its explicit tag; an encoded version 0 and an absent one
        // both give INTEGER 0.
        ASN1Integer version = (ASN1Integer) ((ASN1Explicit) seq.elementAt(0)).getContent();
        BinaryField field = (BinaryField) seq.elementAt(1);
        ASN1Integer a = (ASN1Integer) seq.elementAt(2);
        ASN1OctetString b = (ASN1OctetString) seq.elementAt(3);
        ASN1Integer n = (ASN1Integer) seq.elementAt(4);
        ASN1OctetString bp = (ASN1OctetString) seq.elementAt(5);
        return new ECBinary(version, field, a, b, n, bp);
    }
}
