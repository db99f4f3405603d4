package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a KeyBundle from an envelope whose first element is a KeyEnvelope and whose second is a
 * ASN1OctetString.
 */
public final class KeyBundleReader implements ASN1Template {

    private ASN1Sequence.Template registry;

    public KeyBundleReader() {
        // Decoders are added in element order; this order must match KeyBundle.encodeTagged.
        this.registry = ASN1Sequence.getSequenceTemplate();
        this.registry.addElement(new KeyEnvelopeReader());
        this.registry.addElement(new ASN1OctetString.Template());
    }

    @Override
    public final boolean tagMatch(ASN1Tag type) {
        // Accepts any envelope-tagged input, because the tag is shared with other envelope types.
        return KeyBundle.typeId.equals(type);
    }

    @Override
    public final ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(KeyBundle.typeId, inputStream);
    }

    @Override
    public final ASN1Value decode(ASN1Tag type, InputStream inputStream) throws IOException, InvalidBERException {
        // Fails with a ClassCastException if the registry yields something other than a
        // ASN1Sequence; the element casts below rely on the registration order.
        ASN1Sequence e = (ASN1Sequence)this.registry.decode(type, inputStream);
        KeyBundle bundle = new KeyBundle((KeyEnvelope)e.elementAt(0), (ASN1OctetString)e.elementAt(1));
        return bundle;
    }
}
