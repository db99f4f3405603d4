/*
 * Pairs an attribute type OID with a value and encodes them as a two-element SEQUENCE. The value
 * is always held as ASN1Any, so encoding writes it back without needing its concrete type.
 * Decoding is done by TEMPLATE, which passes the decoded OID and value to the constructor.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn12.PrimitiveEncodable;

import java.io.IOException;
import java.io.OutputStream;

public class AttributeValueAssertion extends PrimitiveEncodable {
    private ASN1ObjectIdentifier type;

    private ASN1Any value;

    public static final ASN1Template TEMPLATE = new AttributeValueAssertionDecoder();

    public AttributeValueAssertion(final ASN1ObjectIdentifier type, final ASN1Value value) {
        super(AttributeValueAssertion.class);
        this.type = type;

        // An ASN1Any is kept as given; any other value is DER-encoded and parsed back into an
        // ASN1Any, so both paths store the same form.
        if (value instanceof ASN1Any)
            this.value = (ASN1Any) value;
        else {
            final byte[] encoded = Asn1Util.encode(value);
            try {
                this.value = ASN1Any.getInstance(encoded);
            } catch (final InvalidBERException e) {
                // If the re-parse fails, the error is only printed and the value field stays null.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        // Both elements are required, in the order type then value, matching
        // AttributeValueAssertionDecoder.
        final ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(type);
        seq.addElement(value);

        seq.encode(tag, out);
    }

    @Override
    public String toString() {
        return "AttrValueAssertion [type=" + type + ", value=" + value + ']';
    }
}
