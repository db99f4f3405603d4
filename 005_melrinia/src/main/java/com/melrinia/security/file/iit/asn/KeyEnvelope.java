/*
 * Models a sequence of an algorithm OID followed by a ValuePair, encoded in that order to match
 * KeyEnvelopeReader.
 */
package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.Asn1Util;
import java.io.IOException;
import java.io.OutputStream;

public final class KeyEnvelope implements ASN1Value {

    /**
     * KeyEnvelopeReader compares against this same sequence tag in tagMatch.
     */
    static final ASN1Tag typeId = ASN1Sequence.TAG;

    static {
        new KeyEnvelopeReader();
    }

    private final ASN1ObjectIdentifier algorithmId;
    private final ValuePair keyData;

    /**
     * Both parts are kept as given; KeyEnvelopeReader calls this constructor after casting
     * elements 0 and 1.
     */
    public KeyEnvelope(ASN1ObjectIdentifier algorithmId, ValuePair keyData) {
        this.algorithmId = algorithmId;
        this.keyData = keyData;
    }

    public final ASN1ObjectIdentifier getAlgorithmId() {
        return this.algorithmId;
    }

    public final ValuePair getKeyData() {
        return this.keyData;
    }

    @Override
    public final ASN1Tag getTag() {
        return KeyEnvelope.typeId;
    }

    @Override
    public final byte[] encode() {
        return Asn1Util.encode(this);
    }

    @Override
    public final void encode(OutputStream outputStream) throws IOException {
        // Delegates with the default sequence tag to the tagged overload, which does the actual
        // writing.
        encode(this.getTag(), outputStream);
    }

    @Override
    public final void encode(ASN1Tag explicitTag, OutputStream outputStream) throws IOException {
        ASN1Sequence e = new ASN1Sequence();
        e.addElement(this.algorithmId);
        // The element order must stay OID first and ValuePair second, because the reader casts by
        // position.
        e.addElement(this.keyData);
        e.encode(explicitTag, outputStream);
    }
}
