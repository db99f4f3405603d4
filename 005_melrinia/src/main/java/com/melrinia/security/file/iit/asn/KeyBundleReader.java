package com.melrinia.security.file.iit.asn;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.DataBlockReader;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a KeyBundle from an envelope whose first element is a KeyEnvelope and whose second is a
 * DataBlock.
 */
public final class KeyBundleReader implements Asn1Codec {

    private CipherParams registry;

    public KeyBundleReader() {
        // Decoders are added in element order; this order must match KeyBundle.encodeTagged.
        this.registry = SecureEnvelope.newReader();
        this.registry.add(new KeyEnvelopeReader());
        this.registry.add(new DataBlockReader());
    }

    @Override
    public final boolean accepts(Asn1Tag type) {
        // Accepts any envelope-tagged input, because the tag is shared with other envelope types.
        return KeyBundle.typeId.equals(type);
    }

    @Override
    public final Asn1Encodable decode(InputStream inputStream) throws IOException, Asn1Exception {
        return this.decodeTagged(KeyBundle.typeId, inputStream);
    }

    @Override
    public final Asn1Encodable decodeTagged(Asn1Tag type, InputStream inputStream) throws IOException, Asn1Exception {
        // Fails with a ClassCastException if the registry yields something other than a
        // SecureEnvelope; the element casts below rely on the registration order.
        SecureEnvelope e = (SecureEnvelope)this.registry.decodeTagged(type, inputStream);
        KeyBundle bundle = new KeyBundle((KeyEnvelope)e.get(0), (DataBlock)e.get(1));
        return bundle;
    }
}
