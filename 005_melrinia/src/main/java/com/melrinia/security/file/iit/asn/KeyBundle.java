package com.melrinia.security.file.iit.asn;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes as a two-element envelope: a KeyEnvelope followed by a DataBlock. The reader expects
 * exactly this order, so swapping the two fields breaks round-tripping.
 */
public final class KeyBundle implements Asn1Encodable {

    /**
     * Shares the generic envelope tag, so the tag alone cannot tell this type apart from the other
     * envelope-based types here.
     */
    static final Asn1Tag typeId = SecureEnvelope.TAG;

    private static Asn1Codec reader = new KeyBundleReader();

    private final KeyEnvelope primary;
    private final DataBlock secondary;

    public KeyBundle(KeyEnvelope primary, DataBlock secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public final KeyEnvelope getPrimary() {
        return this.primary;
    }

    public final DataBlock getSecondary() {
        return this.secondary;
    }

    @Override
    public final Asn1Tag getTag() {
        return KeyBundle.typeId;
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
        // Element order must match the order the reader registers its decoders: primary first,
        // then secondary.
        SecureEnvelope e = new SecureEnvelope();
        e.add(this.primary);
        e.add(this.secondary);
        e.encodeTagged(explicitTag, outputStream);
    }

    public static KeyBundle parse(final byte[] bytes) throws Asn1Exception {
        // The cast holds because the shared reader always builds a KeyBundle from the decoded
        // envelope.
        return (KeyBundle)Asn1Util.decodeBytes(KeyBundle.reader, bytes);
    }
}
