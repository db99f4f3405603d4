package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1SequenceTemplate;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base parser for SEQUENCE types; subclasses add field decoders to template in field order in
 * their constructors.
 */
public abstract class SequenceParser implements ASN1Decoder {

    protected final ASN1SequenceTemplate template;

    protected SequenceParser() {
        this.template = new ASN1SequenceTemplate();
    }

    public final ASN1SequenceTemplate getTemplate() {
        return template;
    }

    @Override
    public final boolean matches(ASN1Tag tag) {
        // Only the universal SEQUENCE tag matches, so implicitly retagged input is not accepted
        // here.
        return SequenceEncodable.TAG.equals(tag);
    }

    @Override
    public final ASN1Encodable parse(InputStream input) throws ASN1ParseException, IOException {
        return parse(SequenceEncodable.TAG, input);
    }

    protected final ASN1Sequence parseSequence(ASN1Tag tag, InputStream input)
        throws ASN1ParseException, IOException {
        // Element positions in the result follow the order fields were added to template.
        return (ASN1Sequence) template.parse(tag, input);
    }

    @Override
    public abstract ASN1Encodable parse(ASN1Tag tag, InputStream input) throws ASN1ParseException, IOException;

}
