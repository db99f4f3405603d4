/*
 * Lets one decoder claim several tags: tagMatch consults a CHOICE template, while decoding ignores
 * the tag argument.
 */
package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder accepting any tag in tagSet; subclasses fill tagSet and implement decode(InputStream).
 */
public abstract class TagSetChoice implements ASN1Template {

    protected final ASN1Choice.Template tagSet;

    protected TagSetChoice() {
        this.tagSet = new ASN1Choice.Template();
    }

    /**
     * Delegates to tagSet, so a tag matches only if some alternative added there accepts it.
     */
    @Override
    public final boolean tagMatch(ASN1Tag tag) {
        return tagSet.tagMatch(tag);
    }

    /**
     * The tag is dropped, so decode(InputStream) has to read the tag from the stream itself.
     */
    @Override
    public final ASN1Value decode(ASN1Tag tag, InputStream input)
        throws InvalidBERException, IOException {
        return decode(input);
    }
}
