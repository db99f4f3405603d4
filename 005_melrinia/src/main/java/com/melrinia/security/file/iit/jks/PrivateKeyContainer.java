/*
 * Represents the decoded private key sequence (an integer, an algorithm identifier, an
 * octet-string key value, and [0] attributes) and works out the usable key bytes at construction.
 * parse passes bytes to a shared PrivateKeyContainerReader, which builds the sequence and calls
 * the constructor. The certificate chain is not part of the encoding and is attached afterwards
 * through setCertificateChain.
 */
package com.melrinia.security.file.iit.jks;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.core.Utils;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class PrivateKeyContainer implements ASN1Value {

    static final ASN1Tag typeId = ASN1Sequence.TAG;

    private static ASN1Template reader = new PrivateKeyContainerReader();

    private final ASN1Integer metadata;
    private final AlgorithmIdentifier keyAlgorithm;
    private final ASN1OctetString keyValue;
    private final Attributes attributes;

    /**
     * Null until setCertificateChain is called; encode never writes it.
     */
    private Vector certificateChain = null;

    /**
     * Remains null when the algorithm OID is neither of the two recognised values.
     */
    private byte[] keyBytes = null;

    public PrivateKeyContainer(ASN1Integer metadata, AlgorithmIdentifier keyAlgorithm, ASN1OctetString keyValue, Attributes attributes) throws InvalidBERException {
        this.metadata = metadata;
        this.keyAlgorithm = keyAlgorithm;
        this.keyValue = keyValue;
        this.attributes = attributes;
        // Keys with OID_1_3_1_1 pass through Utils.swap, while keys with OID_1_3_1_1_1_1 keep
        // their stored octets. The attributes are stored but not read here.
        if (keyAlgorithm.getOid().equals(AttributeOids.OID_1_3_1_1)) {
            keyBytes = Utils.swap(keyValue.getOctets());
        } else if (keyAlgorithm.getOid().equals(AttributeOids.OID_1_3_1_1_1_1)) {
            keyBytes = keyValue.getOctets();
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


    /**
     * Stores the caller's Vector as it is, so later changes to it show through
     * getCertificateChain.
     */
    public final void setCertificateChain(Vector certificateChain) {
        this.certificateChain = certificateChain;
    }

    @Override
    public final ASN1Tag getTag() {
        return PrivateKeyContainer.typeId;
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
        // Context tag [0] on the attributes mirrors the reader's registration, which keeps encode
        // and parse in step.
        e.addElement(ASN1Tag.get(0L), this.attributes);
        e.encode(explicitTag, outputStream);
    }

    public static PrivateKeyContainer parse(final byte[] bytes) throws InvalidBERException {
        return (PrivateKeyContainer)Asn1Util.decodeBytes(PrivateKeyContainer.reader, bytes);
    }
}
