package com.melrinia.security.file.iit.asn;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes as a two-element envelope of DataBlocks, first then second.
 */
public final class ValuePair implements Asn1Encodable {

    static final Asn1Tag typeId = SecureEnvelope.TAG;

    static {
        new ValuePairReader();
    }

    private final DataBlock first;
    private final DataBlock second;

    public ValuePair(DataBlock first, DataBlock second) {
        this.first = first;
        this.second = second;
    }

    public final DataBlock getFirst() {
        return this.first;
    }

    public final DataBlock getSecond() {
        return this.second;
    }

    @Override
    public final Asn1Tag getTag() {
        return ValuePair.typeId;
    }

    @Override
    public final byte[] getEncoded() {
        return Asn1Util.encode(this);
    }

    @Override
    public final void encode(OutputStream outputStream) throws IOException {
        encodeTagged(this.getTag(), outputStream);
    }

    @Override
    public final void encodeTagged(Asn1Tag explicitTag, OutputStream outputStream) throws IOException {
        // Element order must match ValuePairReader, which reads two DataBlocks in sequence.
        SecureEnvelope e = new SecureEnvelope();
        e.add(this.first);
        e.add(this.second);
        e.encodeTagged(explicitTag, outputStream);
    }
}
