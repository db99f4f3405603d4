/*
 * Holds a four-element sequence (an integer, an algorithm identifier, an octet-string key value,
 * and attributes under context tag [0]) and works out the key bytes and an extra bit-string value
 * while it is being built. parse passes bytes to the shared EncryptedKeyContainerReader, which
 * decodes the sequence and calls the constructor, so every parsed instance has already run the
 * algorithm check and the attribute scan. encode writes the four stored fields back in the order
 * the reader registers them, so the two must change together.
 */
package com.melrinia.security.file.iit.asn;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.core.Utils;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.asn12.Attribute;

import java.io.IOException;
import java.io.OutputStream;

public final class EncryptedKeyContainer implements ASN1Value {

    /**
     * The reader's tagMatch and its default decode compare against this same tag, so changing it
     * affects both encoding and what input is accepted.
     */
    static final ASN1Tag typeId = ASN1Sequence.TAG;

    private static ASN1Template reader = new EncryptedKeyContainerReader();

    private final ASN1Integer metadata;
    private final AlgorithmIdentifier keyAlgorithm;
    private final ASN1OctetString keyValue;
    private final Attributes attributes;

    /**
     * Stays null when the algorithm OID matches neither value the constructor recognises.
     */
    private byte[] keyBytes = null;

    /**
     * Set only when an attribute with ATTR_OID_FIRST has at least one value; if that attribute
     * repeats, the later one overwrites the earlier result.
     */
    private byte[] extraBytes = null;

    // Порядок байт в ключе.
    private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    private static ASN1ObjectIdentifier ATTR_OID_FIRST = new ASN1ObjectIdentifier(new long[] {1L, 3L, 6L, 1L, 4L, 1L, 19398L, 1L, 1L, 2L, 3L});
    private static ASN1ObjectIdentifier ATTR_OID_SECOND = new ASN1ObjectIdentifier(new long[] {1L, 3L, 6L, 1L, 4L, 1L, 19398L, 1L, 1L, 2L, 5L});
    private static ASN1ObjectIdentifier ATTR_OID_THIRD = new ASN1ObjectIdentifier(new long[] {1L, 3L, 6L, 1L, 4L, 1L, 19398L, 1L, 1L, 2L, 1L});

    public EncryptedKeyContainer(ASN1Integer metadata, AlgorithmIdentifier keyAlgorithm, ASN1OctetString keyValue, Attributes attributes) throws InvalidBERException {
        this.metadata = metadata;
        this.keyAlgorithm = keyAlgorithm;
        this.keyValue = keyValue;
        this.attributes = attributes;
        // The algorithm OID decides the byte order. OID_1_3_1_1 marks the key little endian and
        // passes its octets through Utils.swap, while OID_1_3_1_1_1_1 marks it big endian and
        // keeps the octets as stored. Any other OID leaves keyBytes null and byteOrder at its
        // little-endian default.
        if (keyAlgorithm.getOid().equals(AttributeOids.OID_1_3_1_1)) {
            byteOrder = ByteOrder.LITTLE_ENDIAN;
            keyBytes = Utils.swap(keyValue.getOctets());
        } else if (keyAlgorithm.getOid().equals(AttributeOids.OID_1_3_1_1_1_1)) {
            byteOrder = ByteOrder.BIG_ENDIAN;
            keyBytes = keyValue.getOctets();
        }
        // This scan runs after the byte order is fixed because the ATTR_OID_FIRST branch reads it.
        // A null or empty attribute set skips the scan and leaves extraBytes null.
        if ((attributes != null) && (attributes.size() != 0)) {
            ASN1Set seq;
            for (int i = 0; i < attributes.size(); i++) {
                Attribute attr = (Attribute)attributes.getElement(i);
                if (attr.getOid().equals(ATTR_OID_FIRST)) {
                    seq = attr.getValues();
                    if (seq.size() != 0) {
                        // Only the first value of the attribute is used: it is re-encoded, decoded
                        // as a bit string, and its bytes are passed through Asn1Util.reverseBits.
                        // A value that is not a bit string makes the constructor throw
                        // InvalidBERException.
                        extraBytes = Asn1Util.reverseBits(ASN1BitString.decode(seq.elementAt(0).encode()).getBytes());
                        // For little-endian keys the bytes also go through Asn1Util.reverse, which
                        // is called for its effect on extraBytes itself.
                        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                            Asn1Util.reverse(extraBytes);
                        }
                    }
                }
                // The first value is decoded as an octet string, so malformed content here also
                // makes construction fail with InvalidBERException.
                if (attr.getOid().equals(ATTR_OID_THIRD)) {
                    seq = attr.getValues();
                    if (seq.size() != 0) {
                        ASN1OctetString valueBlock = ASN1OctetString.decode(seq.elementAt(0).encode());
                        valueBlock.getOctets();
                    }
                }
                if (attr.getOid().equals(ATTR_OID_SECOND)) {
                    seq = attr.getValues();
                    if (seq.size() != 0) {
                        ASN1OctetString valueBlock = ASN1OctetString.decode(seq.elementAt(0).encode());
                        valueBlock.getOctets();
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
    public final ASN1Tag getTag() {
        return EncryptedKeyContainer.typeId;
    }

    @Override
    public final byte[] encode() {
        return Asn1Util.encode(this);
    }

    @Override
    public final void encode(OutputStream outputStream) throws IOException {
        encode(this.getTag(), outputStream);
    }

    @Override
    public final void encode(ASN1Tag explicitTag, OutputStream outputStream) throws IOException {
        ASN1Sequence e = new ASN1Sequence();
        e.addElement(this.metadata);
        e.addElement(this.keyAlgorithm);
        e.addElement(this.keyValue);
        // Attributes go under context tag [0], matching the reader's registration, so a round trip
        // through parse keeps the fields aligned.
        e.addElement(ASN1Tag.get(0L), this.attributes);
        e.encode(explicitTag, outputStream);
    }

    public static EncryptedKeyContainer parse(final byte[] bytes) throws InvalidBERException {
        return (EncryptedKeyContainer)Asn1Util.decodeBytes(EncryptedKeyContainer.reader, bytes);
    }
}
