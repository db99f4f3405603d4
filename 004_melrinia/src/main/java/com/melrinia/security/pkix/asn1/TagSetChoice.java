package com.melrinia.security.pkix.asn1;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder accepting any tag in tagSet; subclasses fill tagSet and implement parse(InputStream).
 */
public abstract class TagSetChoice implements ASN1Decoder {

    protected final ASN1Template tagSet;

    protected TagSetChoice() {
        this.tagSet = new ASN1Template();
    }

    @Override
    public final boolean matches(ASN1Tag tag) {
        return tagSet.matches(tag);
    }

    @Override
    public final ASN1Encodable parse(ASN1Tag tag, InputStream input)
        throws ASN1ParseException, IOException {
        // The matched tag is dropped, so the subclass parse cannot tell which alternative was
        // seen.
        return parse(input);
    }
}
