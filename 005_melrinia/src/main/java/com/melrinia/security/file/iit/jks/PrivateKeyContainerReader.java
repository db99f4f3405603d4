package com.melrinia.security.file.iit.jks;

import com.melrinia.security.asn1.Asn1BaseDecoder;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.DataBlockReader;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a PrivateKeyContainer: a primitive, an AlgorithmIdentifier, a DataBlock, and attributes
 * under context tag [0].
 */
public final class PrivateKeyContainerReader implements Asn1Codec {

    private CipherParams registry;

    public PrivateKeyContainerReader() {
        // Registration order defines element positions and must match
        // PrivateKeyContainer.encodeTagged.
        this.registry = SecureEnvelope.newReader();
        this.registry.add(new Asn1BaseDecoder());
        this.registry.add(AlgorithmIdentifier.TEMPLATE);
        this.registry.add(new DataBlockReader());
        this.registry.addTagged(Asn1Tag.contextSpecific(0L), Attributes.asnType);
    }

    @Override
    public final boolean accepts(Asn1Tag type) {
        return PrivateKeyContainer.typeId.equals(type);
    }

    @Override
    public final Asn1Encodable decode(InputStream inputStream) throws IOException, Asn1Exception {
        return this.decodeTagged(PrivateKeyContainer.typeId, inputStream);
    }

    @Override
    public final Asn1Encodable decodeTagged(Asn1Tag type, InputStream inputStream) throws IOException, Asn1Exception {
        SecureEnvelope e = (SecureEnvelope)this.registry.decodeTagged(type, inputStream);
        // The certificate chain is not decoded here and stays null until it is set.
        PrivateKeyContainer container = new PrivateKeyContainer((Asn1Primitive)e.get(0), (AlgorithmIdentifier)e.get(1), (DataBlock)e.get(2), (Attributes)e.get(3));
        return container;
    }
}
