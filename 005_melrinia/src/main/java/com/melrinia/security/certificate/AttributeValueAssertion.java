package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.PrimitiveEncodable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pairs an attribute type with a value that is always stored in its generic encoded form.
 */
public class AttributeValueAssertion extends PrimitiveEncodable {
    private ObjectIdentifier type;

    private Asn1Any value;

    public static final Asn1Codec TEMPLATE = new AttributeValueAssertionDecoder();

    public AttributeValueAssertion(final ObjectIdentifier type, final Asn1Encodable value) {
        super(AttributeValueAssertion.class);
        this.type = type;

        // A value that is not already generic is encoded and then decoded again to produce that
        // form. If re-decoding fails, the stack trace is printed and the value stays null.
        if (value instanceof Asn1Any)
            this.value = (Asn1Any) value;
        else {
            final byte[] encoded = Asn1Util.encode(value);
            try {
                this.value = Asn1Any.decode(encoded);
            } catch (final Asn1Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void encodeTo(final Asn1Tag tag, final OutputStream out)
            throws IOException {
        final SecureEnvelope seq = new SecureEnvelope();
        // Both fields are written unconditionally, in the order type then value.
        seq.add(type);
        seq.add(value);

        seq.encodeTo(tag, out);
    }

    @Override
    public String toString() {
        return "AttrValueAssertion [type=" + type + ", value=" + value + ']';
    }
}
