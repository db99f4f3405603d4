/*
 * Wraps a sequence of Attribute values that is kept non-empty: the public constructor seeds it
 * with one attribute, and removals are refused when they would leave it empty. TEMPLATE decodes by
 * reading a generic sequence of Attribute elements and wrapping it in this class. getInstance runs
 * that template over a byte array and turns BER errors into PKIXException.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;

import java.io.IOException;
import java.io.InputStream;

public class Attributes extends AbstractGenericASN1Sequence<Attribute> {
    public static final ASN1Template TEMPLATE = new AttributesTemplate();

    public Attributes(Attribute attribute) {
        super(Attributes.class);
        addElement(attribute);
    }

    /**
     * Used by AttributesTemplate.decode to wrap the sequence it has just decoded.
     */
    Attributes(ASN1Sequence sequence) {
        super(sequence, Attributes.class);
    }

    public static Attributes getInstance(byte[] bytes) throws PKIXException {
        try {
            return (Attributes) ASN1Util.decode(Attributes.TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    @Override
    public void removeElementAt(int index) {
        // With one element left, removing any index would empty the sequence, so the call is
        // refused before the superclass sees the index.
        if (sequence.size() == 1) {
            throw new IllegalStateException("Must contain at least 1 element");
        }
        super.removeElementAt(index);
    }

    @Override
    public void removeAllElements() {
        // Always refused, since clearing would break the rule that at least one attribute remains.
        throw new IllegalStateException("Must contain at least 1 element");
    }

    private static final class AttributesTemplate extends AbstractGenericTemplate {

        public AttributesTemplate() {
            super(Attribute.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in) throws IOException, InvalidBERException {
            return new Attributes((ASN1Sequence)seqt.decode(tag, in));
        }
    }
}
