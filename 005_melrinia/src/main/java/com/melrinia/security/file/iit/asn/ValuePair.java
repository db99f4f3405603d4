/*
 * Holds two octet strings and encodes them as a two-element sequence, first then second, matching
 * the slot order of ValuePairReader.
 */
package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.Asn1Util;
import java.io.IOException;
import java.io.OutputStream;

public final class ValuePair implements ASN1Value {

    /**
     * ValuePairReader.tagMatch compares against this tag.
     */
    static final ASN1Tag typeId = ASN1Sequence.TAG;

    static {
        new ValuePairReader();
    }

    private final ASN1OctetString first;
    private final ASN1OctetString second;

    /**
     * Stores both octet strings as passed in; the reader supplies them from element 0 and element
     * 1.
     */
    public ValuePair(ASN1OctetString first, ASN1OctetString second) {
        this.first = first;
        this.second = second;
    }

    public final ASN1OctetString getFirst() {
        return this.first;
    }

    public final ASN1OctetString getSecond() {
        return this.second;
    }

    @Override
    public final ASN1Tag getTag() {
        return ValuePair.typeId;
    }

    @Override
    public final byte[] encode() {
        return Asn1Util.encode(this);
    }

    @Override
    public final void encode(OutputStream outputStream) throws IOException {
        // Delegates to the tagged overload with the sequence tag.
        encode(this.getTag(), outputStream);
    }

    @Override
    public final void encode(ASN1Tag explicitTag, OutputStream outputStream) throws IOException {
        ASN1Sequence e = new ASN1Sequence();
        e.addElement(this.first);
        // Swapping these two lines would exchange first and second on a round trip, since the
        // reader assigns the values by position.
        e.addElement(this.second);
        e.encode(explicitTag, outputStream);
    }
}
