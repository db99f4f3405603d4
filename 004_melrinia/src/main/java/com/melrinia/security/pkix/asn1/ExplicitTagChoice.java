/*
 * Base decoder for a SEQUENCE OF values of one element type: it accepts only the SEQUENCE tag and,
 * when no tag is given, decodes under that tag; subclasses build their result from the choice
 * template.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExplicitTagChoice implements ASN1Template {

    protected final ASN1Sequence.OF_Template choice;

    protected ExplicitTagChoice(ASN1Template decoder) {
        // One element template is reused for every member of the sequence.
        this.choice = new ASN1Sequence.OF_Template(decoder);
    }

    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        return SequenceOfEncodable.TAG.equals(tag);
    }

    @Override
    public final ASN1Value decode(InputStream input) throws InvalidBERException, IOException {
        return decode(SequenceOfEncodable.TAG, input);
    }

    @Override
    public abstract ASN1Value decode(ASN1Tag tag, InputStream input) throws InvalidBERException, IOException;
}
