/*
 * Turns a BER-encoded sequence into an EncryptedKeyContainer by decoding the four elements in
 * registration order and passing them to the container's constructor.
 */
package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.attributes.Attributes;
import com.melrinia.security.certificate.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an EncryptedKeyContainer: a primitive, an AlgorithmIdentifier, a ASN1OctetString, and
 * attributes under context tag [0].
 */
public final class EncryptedKeyContainerReader implements ASN1Template {

    /**
     * The sequence template is built once per reader, and the slot positions fixed here determine
     * the indices that decode casts.
     */
    private ASN1Sequence.Template registry;

    public EncryptedKeyContainerReader() {
        this.registry = ASN1Sequence.getSequenceTemplate();
        this.registry.addElement(ASN1Integer.TEMPLATE);
        this.registry.addElement(AlgorithmIdentifier.TEMPLATE);
        this.registry.addElement(new ASN1OctetString.Template());
        this.registry.addElement(ASN1Tag.get(0L), Attributes.decoder);
    }

    @Override
    public final boolean tagMatch(ASN1Tag type) {
        // Accepts only the container's sequence tag.
        return EncryptedKeyContainer.typeId.equals(type);
    }

    @Override
    public final ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        // Without an explicit tag, the sequence tag is assumed.
        return this.decode(EncryptedKeyContainer.typeId, inputStream);
    }

    @Override
    public final ASN1Value decode(ASN1Tag type, InputStream inputStream) throws IOException, InvalidBERException {
        // The index casts assume the registration order above. Building the container also runs
        // its key conversion and attribute scan, so InvalidBERException can come from either the
        // sequence decode or the constructor.
        ASN1Sequence e = (ASN1Sequence)this.registry.decode(type, inputStream);
        EncryptedKeyContainer container = new EncryptedKeyContainer((ASN1Integer)e.elementAt(0), (AlgorithmIdentifier)e.elementAt(1), (ASN1OctetString)e.elementAt(2), (Attributes)e.elementAt(3));
        return container;
    }
}
