package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses Attribute; the values field accepts any content, read as a set.
 */
final class AttributeParser extends SequenceParser {

    public AttributeParser() {
        super();
        getTemplate().addElement(ASN1ObjectIdentifier.DECODER);
        // A SET OF ANY, so the second element must yield an ASN1Set or the
        // cast below fails.
        getTemplate().addElement(new ASN1Set.OF_Template(ASN1Any.TEMPLATE));
    }

    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier) seq.elementAt(0);
        // A non-SET value fails here with ClassCastException, not InvalidBERException.
        ASN1Set values = (ASN1Set) seq.elementAt(1);

        return new Attribute(type, values);
    }
}
