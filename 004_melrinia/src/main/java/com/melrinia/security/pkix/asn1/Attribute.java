/*
 * Models an attribute as a type OID paired with a set of values and writes it as a two-element
 * SEQUENCE, type first, under the tag passed to encode; decoding goes through AttributeParser,
 * held in PARSER.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.OutputStream;

public class Attribute extends SequenceEncodable {

    private final ASN1ObjectIdentifier oid;
    private final ASN1Set values;

    /**
     * One parser instance is shared by all callers, so its template is built once, in the parser's
     * constructor.
     */
    public static final ASN1Template PARSER = new AttributeParser();

    public Attribute(ASN1ObjectIdentifier oid, ASN1Set values) {
        super(Attribute.class);
        debug("type = " + oid + ", values = " + values);
        this.oid = oid;
        this.values = values;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(oid);
        seq.addElement(values);
        seq.encode(tag, out);
    }

    @Override
    public String toString() {
        return "Attribute [oid=" + oid + ", values=" + values + "]";
    }
}
