/*
 * Decodes a sequence of two octet strings into a ValuePair, keeping their order.
 */
package com.melrinia.security.file.iit.asn;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

public final class ValuePairReader implements ASN1Template {

    /**
     * The two octet-string slots are identical, so decode relies only on their positions to tell
     * first from second.
     */
    private ASN1Sequence.Template registry;

    public ValuePairReader() {
        this.registry = ASN1Sequence.getSequenceTemplate();
        this.registry.addElement(new ASN1OctetString.Template());
        this.registry.addElement(new ASN1OctetString.Template());
    }

    @Override
    public final boolean tagMatch(ASN1Tag type) {
        // Accepts only ValuePair's sequence tag.
        return ValuePair.typeId.equals(type);
    }

    @Override
    public final ASN1Value decode(InputStream inputStream) throws IOException, InvalidBERException {
        // Uses the sequence tag when none is supplied.
        return this.decode(ValuePair.typeId, inputStream);
    }

    @Override
    public final ASN1Value decode(ASN1Tag type, InputStream inputStream) throws IOException, InvalidBERException {
        // Element 0 becomes first and element 1 becomes second; a layout that yields other types
        // fails the casts with ClassCastException.
        ASN1Sequence e = (ASN1Sequence)this.registry.decode(type, inputStream);
        ValuePair pair = new ValuePair((ASN1OctetString)e.elementAt(0), (ASN1OctetString)e.elementAt(1));
        return pair;
    }
}
