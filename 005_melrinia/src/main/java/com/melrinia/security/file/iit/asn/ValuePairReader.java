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
 * Decodes a ValuePair from an envelope of exactly two DataBlocks.
 */
public final class ValuePairReader implements Asn1Codec {

    private CipherParams registry;

    public ValuePairReader() {
        this.registry = SecureEnvelope.newReader();
        // Two separate registrations, one for each element position, because the envelope reader
        // matches decoders to elements by position.
        this.registry.add(new DataBlockReader());
        this.registry.add(new DataBlockReader());
    }

    @Override
    public final boolean accepts(Asn1Tag type) {
        return ValuePair.typeId.equals(type);
    }

    @Override
    public final Asn1Encodable decode(InputStream inputStream) throws IOException, Asn1Exception {
        return this.decodeTagged(ValuePair.typeId, inputStream);
    }

    @Override
    public final Asn1Encodable decodeTagged(Asn1Tag type, InputStream inputStream) throws IOException, Asn1Exception {
        SecureEnvelope e = (SecureEnvelope)this.registry.decodeTagged(type, inputStream);
        // Keeps the element order: index 0 becomes first and index 1 becomes second.
        ValuePair pair = new ValuePair((DataBlock)e.get(0), (DataBlock)e.get(1));
        return pair;
    }
}
