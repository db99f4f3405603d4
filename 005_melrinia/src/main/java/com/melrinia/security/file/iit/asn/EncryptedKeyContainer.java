package com.melrinia.security.file.iit.asn;

import com.melrinia.security.arrays.ArrayWiper;
import com.melrinia.security.asn1.Asn1BitString;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn1.Sequence;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.asn12.Attribute;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes as an envelope holding metadata, key algorithm, key value, and the attributes under
 * context tag [0].
 */
public final class EncryptedKeyContainer implements Asn1Encodable {

    static final Asn1Tag typeId = SecureEnvelope.TAG;

    private static Asn1Codec reader = new EncryptedKeyContainerReader();

    private final Asn1Primitive metadata;
    private final AlgorithmIdentifier keyAlgorithm;
    private final DataBlock keyValue;
    private final Attributes attributes;

    /**
     * Stays null when the algorithm OID is neither of the two recognised key OIDs.
     */
    private byte[] keyBytes = null;

    /**
     * Set only when an ATTR_OID_FIRST attribute with at least one value is present.
     */
    private byte[] extraBytes = null;

    // Порядок байт в ключе.
    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    private static ObjectIdentifier ATTR_OID_FIRST = new ObjectIdentifier(new long[] {1L, 3L, 6L, 1L, 4L, 1L, 19398L, 1L, 1L, 2L, 3L});
    private static ObjectIdentifier ATTR_OID_SECOND = new ObjectIdentifier(new long[] {1L, 3L, 6L, 1L, 4L, 1L, 19398L, 1L, 1L, 2L, 5L});
    private static ObjectIdentifier ATTR_OID_THIRD = new ObjectIdentifier(new long[] {1L, 3L, 6L, 1L, 4L, 1L, 19398L, 1L, 1L, 2L, 1L});

    public EncryptedKeyContainer(Asn1Primitive metadata, AlgorithmIdentifier keyAlgorithm, DataBlock keyValue, Attributes attributes) throws Asn1Exception {
        this.metadata = metadata;
        this.keyAlgorithm = keyAlgorithm;
        this.keyValue = keyValue;
        this.attributes = attributes;
        // For little-endian keys the value is reversed into big-endian order; big-endian values
        // are used as stored.
        if (keyAlgorithm.getOid().equals(AttributeOids.littleEndianKeyOid)) {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
            keyBytes = ArrayWiper.reverse(keyValue.getValue());
        } else if (keyAlgorithm.getOid().equals(AttributeOids.bigEndianKeyOid)) {
            byteOrder = ByteOrder.BIG_ENDIAN;
            keyBytes = keyValue.getValue();
        }
        // A null or empty attribute set leaves extraBytes null.
        if ((attributes != null) && (attributes.size() != 0)) {
            Sequence seq;
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attr = (Attribute)attributes.get(i);
                if (attr.getOid().equals(ATTR_OID_FIRST)) {
                    seq = attr.getValues();
                    if (seq.size() != 0) {
                        // Bits are reversed first, and then the byte order is reversed as well for
                        // little-endian keys, so the result follows the key's order.
                        extraBytes = Asn1Util.reverseBits(Asn1BitString.decode(seq.get(0).getEncoded()).getBytes());
                        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                            Asn1Util.reverse(extraBytes);
                        }
                    }
                }
                if (attr.getOid().equals(ATTR_OID_THIRD)) {
                    seq = attr.getValues();
                    if (seq.size() != 0) {
                        DataBlock valueBlock = DataBlock.decode(seq.get(0).getEncoded());
                        // The value is decoded and read but not kept, so a malformed attribute
                        // still surfaces as an exception here.
                        valueBlock.getValue();
                    }
                }
                if (attr.getOid().equals(ATTR_OID_SECOND)) {
                    seq = attr.getValues();
                    if (seq.size() != 0) {
                        DataBlock valueBlock = DataBlock.decode(seq.get(0).getEncoded());
                        valueBlock.getValue();
                    }
                }
            }
        }
    }

    public final AlgorithmIdentifier getKeyAlgorithm() {
        return this.keyAlgorithm;
    }

    public final byte[] getKeyBytes() {
        return this.keyBytes;
    }

    @Override
    public final Asn1Tag getTag() {
        return EncryptedKeyContainer.typeId;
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
        // Field order must match EncryptedKeyContainerReader; attributes always go under context
        // tag [0].
        SecureEnvelope e = new SecureEnvelope();
        e.add(this.metadata);
        e.add(this.keyAlgorithm);
        e.add(this.keyValue);
        e.addTagged(Asn1Tag.contextSpecific(0L), this.attributes);
        e.encodeTagged(explicitTag, outputStream);
    }

    public static EncryptedKeyContainer parse(final byte[] bytes) throws Asn1Exception {
        // The cast holds because the shared reader always builds an EncryptedKeyContainer.
        return (EncryptedKeyContainer)Asn1Util.decodeBytes(EncryptedKeyContainer.reader, bytes);
    }
}
