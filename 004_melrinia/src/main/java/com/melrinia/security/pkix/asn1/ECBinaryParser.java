package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TaggedObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses ECBinary; the [0] version is optional and defaults to 0 when missing.
 */
final class ECBinaryParser extends SequenceParser {

    public ECBinaryParser() {
        super();
        // Default used when [0] is absent, so seq.get(0) is always a tagged object and the cast
        // below is safe.
        ASN1TaggedObject versionDefault = new ASN1TaggedObject(ASN1Tag.create(0L), new ASN1Integer(0L));
        getTemplate().add(ASN1TaggedObject.decoder(ASN1Tag.create(0L), ASN1Integer.DECODER), versionDefault);
        getTemplate().add(BinaryField.PARSER);
        getTemplate().add(ASN1Integer.DECODER);
        getTemplate().add(ASN1OctetString.DECODER);
        getTemplate().add(ASN1Integer.DECODER);
        getTemplate().add(ASN1OctetString.DECODER);
    }

    @Override
    public final ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException {
        ASN1Sequence seq = parseSequence(tag, input);

        // The version is unwrapped from its [0] tag; ECBinary re-adds the tag when encoding.
        ASN1Integer version = (ASN1Integer) ((ASN1TaggedObject) seq.get(0)).getValue();
        BinaryField field = (BinaryField) seq.get(1);
        ASN1Integer a = (ASN1Integer) seq.get(2);
        ASN1OctetString b = (ASN1OctetString) seq.get(3);
        ASN1Integer n = (ASN1Integer) seq.get(4);
        ASN1OctetString bp = (ASN1OctetString) seq.get(5);
        return new ECBinary(version, field, a, b, n, bp);
    }
}
