/*
 * Decodes a sequence of an object identifier and a nested ValuePair into a KeyEnvelope, handing
 * the nested part to a ValuePairReader.
 */
package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

public final class KeyEnvelopeReader implements ASN1Template {

    /**
     * A fixed two-slot template whose slot order matches the casts in decode.
     */
    private ASN1Sequence.Template registry;

    public KeyEnvelopeReader() {
        this.registry = ASN1Sequence.getSequenceTemplate();
        this.registry.addElement(new ASN1ObjectIdentifier.Template());
        // The second slot is parsed by ValuePairReader, so a malformed inner pair fails the whole
        // envelope.
        this.registry.addElement(new ValuePairReader());
    }

    @Override
    public final boolean tagMatch(ASN1Tag type) {
        // Matches only KeyEnvelope's sequence tag.
        return KeyEnvelope.typeId.equals(type);
    }

    @Override
    public final ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        // Falls back to the sequence tag when no explicit tag is given.
        return this.decode(KeyEnvelope.typeId, inputStream);
    }

    @Override
    public final ASN1Value decode(ASN1Tag type, InputStream inputStream) throws IOException, InvalidBERException {
        // A decoding failure in either slot propagates as IOException or InvalidBERException
        // before any envelope is built.
        ASN1Sequence e = (ASN1Sequence)this.registry.decode(type, inputStream);
        // Element 0 is cast to ASN1ObjectIdentifier and element 1 to ValuePair; a different layout
        // throws ClassCastException.
        KeyEnvelope envelope = new KeyEnvelope((ASN1ObjectIdentifier)e.elementAt(0), (ValuePair)e.elementAt(1));
        return envelope;
    }
}
