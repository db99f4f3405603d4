/*
 * Wraps an ASN1Sequence of elements and encodes it as it stands under a given tag, defaulting to
 * the SEQUENCE tag; subclasses fill or supply the sequence.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SequenceOfEncodable extends BaseEncodable {

    /**
     * Either an empty sequence from the one-argument constructor or the caller's own sequence,
     * held by reference, so later changes to it show up here.
     */
    protected ASN1Sequence elements;
    public static final ASN1Tag TAG = ASN1Sequence.TAG;

    protected SequenceOfEncodable(Class clazz) {
        super(clazz);
        this.elements = new ASN1Sequence();
    }

    protected SequenceOfEncodable(ASN1Sequence seq, Class clazz) {
        super(clazz);
        this.elements = seq;
    }

    public final ASN1Value getElement(int index) {
        return elements.elementAt(index);
    }

    public final int size() {
        return elements.size();
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream output) throws IOException {
        elements.encode(tag, output);
    }

    @Override
    public ASN1Tag getTag() {
        return TAG;
    }
}
