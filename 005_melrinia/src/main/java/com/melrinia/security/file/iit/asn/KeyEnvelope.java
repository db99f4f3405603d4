package com.melrinia.security.file.iit.asn;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes as a two-element envelope: an algorithm object identifier followed by a ValuePair.
 */
public final class KeyEnvelope implements Asn1Encodable {

    static final Asn1Tag typeId = SecureEnvelope.TAG;

    static {
        new KeyEnvelopeReader();
    }

    private final ObjectIdentifier algorithmId;
    private final ValuePair keyData;

    public KeyEnvelope(ObjectIdentifier algorithmId, ValuePair keyData) {
        this.algorithmId = algorithmId;
        this.keyData = keyData;
    }

    public final ObjectIdentifier getAlgorithmId() {
        return this.algorithmId;
    }

    public final ValuePair getKeyData() {
        return this.keyData;
    }

    @Override
    public final Asn1Tag getTag() {
        return KeyEnvelope.typeId;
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
        // Element order must match KeyEnvelopeReader: identifier first, then the pair.
        SecureEnvelope e = new SecureEnvelope();
        e.add(this.algorithmId);
        e.add(this.keyData);
        e.encodeTagged(explicitTag, outputStream);
    }
}
