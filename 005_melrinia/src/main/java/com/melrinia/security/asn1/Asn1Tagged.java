package com.melrinia.security.asn1;

import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 with tag overriding (implicit tagging).
 */
public final class Asn1Tagged
        extends AbstractASN1Primitive {
    private final ASN1Tag tag;
    private final ASN1Value value;

    public Asn1Tagged(ASN1Tag tag, ASN1Value value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * Constructor.
     * Uses own tag from {@link ASN1Value#getTag}.
     */
    public Asn1Tagged(ASN1Value value) {
        // With this constructor the value is written under its own tag.
        this.tag = value.getTag();
        this.value = value;
    }

    @Override
    final public ASN1Tag getTag() {
        return tag;
    }

    final public ASN1Value getValue() {
        return value;
    }

    @Override
    final public void encode(OutputStream out) throws IOException {
        // The value is always encoded with the tag stored here, not its own.
        value.encode(tag, out);
    }

    //only the own tag is accepted
    @Override
    final public void encode(ASN1Tag atag,
                               OutputStream out) throws IOException {
        // Encoding under any other tag throws AssertionException.
        Assert.debugAssert(atag.equals(tag));
        value.encode(tag, out);
    }
}
/*
 * Local Variables:
 * java-integer-literal-suffix-l: nil
 * End:
 */
