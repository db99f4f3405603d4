package com.melrinia.security.file.iit.asn;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.ObjectIdentifierReader;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a KeyEnvelope from an envelope that holds an object identifier and a ValuePair, in that
 * order.
 */
public final class KeyEnvelopeReader implements Asn1Codec {

    private CipherParams registry;

    public KeyEnvelopeReader() {
        // The registration order fixes which decoder handles each element position, so it must
        // match KeyEnvelope.encodeTagged.
        this.registry = SecureEnvelope.newReader();
        this.registry.add(new ObjectIdentifierReader());
        this.registry.add(new ValuePairReader());
    }

    @Override
    public final boolean accepts(Asn1Tag type) {
        return KeyEnvelope.typeId.equals(type);
    }

    @Override
    public final Asn1Encodable decode(InputStream inputStream) throws IOException, Asn1Exception {
        return this.decodeTagged(KeyEnvelope.typeId, inputStream);
    }

    @Override
    public final Asn1Encodable decodeTagged(Asn1Tag type, InputStream inputStream) throws IOException, Asn1Exception {
        SecureEnvelope e = (SecureEnvelope)this.registry.decodeTagged(type, inputStream);
        // Element 0 is cast to ObjectIdentifier and element 1 to ValuePair; a different layout
        // throws ClassCastException.
        KeyEnvelope envelope = new KeyEnvelope((ObjectIdentifier)e.get(0), (ValuePair)e.get(1));
        return envelope;
    }
}
