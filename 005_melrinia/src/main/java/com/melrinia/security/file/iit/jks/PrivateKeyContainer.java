package com.melrinia.security.file.iit.jks;

import com.melrinia.security.arrays.ArrayWiper;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Same layout as EncryptedKeyContainer, but attributes are not interpreted.
 */
public final class PrivateKeyContainer implements Asn1Encodable {

    static final Asn1Tag typeId = SecureEnvelope.TAG;

    private static Asn1Codec reader = new PrivateKeyContainerReader();

    private final Asn1Primitive metadata;
    private final AlgorithmIdentifier keyAlgorithm;
    private final DataBlock keyValue;
    private final Attributes attributes;

    /**
     * Not part of the encoding; it must be set separately through setCertificateChain.
     */
    private Vector certificateChain = null;

    private byte[] keyBytes = null;

    public PrivateKeyContainer(Asn1Primitive metadata, AlgorithmIdentifier keyAlgorithm, DataBlock keyValue, Attributes attributes) throws Asn1Exception {
        this.metadata = metadata;
        this.keyAlgorithm = keyAlgorithm;
        this.keyValue = keyValue;
        this.attributes = attributes;
        // Little-endian values are reversed into big-endian order. For any other OID, keyBytes
        // stays null.
        if (keyAlgorithm.getOid().equals(AttributeOids.littleEndianKeyOid)) {
            keyBytes = ArrayWiper.reverse(keyValue.getValue());
        } else if (keyAlgorithm.getOid().equals(AttributeOids.bigEndianKeyOid)) {
            keyBytes = keyValue.getValue();
        }
    }

    public final AlgorithmIdentifier getKeyAlgorithm() {
        return this.keyAlgorithm;
    }

    public final byte[] getKeyBytes() {
        return this.keyBytes;
    }

    
    public final Vector getCertificateChain() {
        return this.certificateChain;
    }


    public final void setCertificateChain(Vector certificateChain) {
        this.certificateChain = certificateChain;
    }

    @Override
    public final Asn1Tag getTag() {
        return PrivateKeyContainer.typeId;
    }

    @Override
    public final byte[] getEncoded() {
        return Asn1Util.encode(this);
    }

    @Override
    public final void encode(OutputStream outputStream) throws IOException {
        encodeTagged(this.getTag(), outputStream);
    }

    /**
     * Field order must match PrivateKeyContainerReader; attributes always go under context tag
     * [0].
     */
    @Override
    public final void encodeTagged(Asn1Tag explicitTag, OutputStream outputStream) throws IOException {
        SecureEnvelope e = new SecureEnvelope();
        e.add(this.metadata);
        e.add(this.keyAlgorithm);
        e.add(this.keyValue);
        e.addTagged(Asn1Tag.contextSpecific(0L), this.attributes);
        e.encodeTagged(explicitTag, outputStream);
    }

    public static PrivateKeyContainer parse(final byte[] bytes) throws Asn1Exception {
        return (PrivateKeyContainer)Asn1Util.decodeBytes(PrivateKeyContainer.reader, bytes);
    }
}
