/*
 * Base decoder for fixed-layout SEQUENCE types: each subclass adds element templates in its
 * constructor, then in decode calls parseSequence and reads the elements by position. A call
 * without a tag uses the SEQUENCE tag.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

public abstract class SequenceParser implements ASN1Template {

    /**
     * Filled through getTemplate while a subclass is being constructed; the order of additions
     * fixes the indexes that decode reads.
     */
    protected final ASN1Sequence.Template template;

    protected SequenceParser() {
        this.template = new ASN1Sequence.Template();
    }

    public final ASN1Sequence.Template getTemplate() {
        return template;
    }

    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        return SequenceEncodable.TAG.equals(tag);
    }

    @Override
    public final ASN1Value decode(InputStream input) throws InvalidBERException, IOException {
        return decode(SequenceEncodable.TAG, input);
    }

    protected final ASN1Sequence parseSequence(ASN1Tag tag, InputStream input)
        throws InvalidBERException, IOException {
        // Casts the template result to ASN1Sequence so subclasses can index it directly.
        return (ASN1Sequence) template.decode(tag, input);
    }

    @Override
    public abstract ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException;

}
