package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Decoders;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ImplicitTagDecoder;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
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
        getTemplate().add(ASN1ObjectIdentifier.DECODER);
        // ANY under an implicit-tag decoder, so the second element must yield an ASN1Set or the
        // cast below fails.
        getTemplate().add(new ASN1ImplicitTagDecoder(ASN1Decoders.ANY));
    }

    @Override
    public final ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        ASN1ObjectIdentifier type = (ASN1ObjectIdentifier) seq.get(0);
        // A non-SET value fails here with ClassCastException, not ASN1ParseException.
        ASN1Set values = (ASN1Set) seq.get(1);

        return new Attribute(type, values);
    }
}
