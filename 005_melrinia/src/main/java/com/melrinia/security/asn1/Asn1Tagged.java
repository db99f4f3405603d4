package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 with tag overriding (implicit tagging).
 */
public final class Asn1Tagged
        extends Asn1Object {
    private final Asn1Tag tag;
    private final Asn1Encodable value;

    public Asn1Tagged(Asn1Tag tag, Asn1Encodable value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * Constructor.
     * Uses own tag from {@link Asn1Encodable#getTag}.
     */
    public Asn1Tagged(Asn1Encodable value) {
        // With this constructor the value is written under its own tag.
        this.tag = value.getTag();
        this.value = value;
    }

    @Override
    final public Asn1Tag getTag() {
        return tag;
    }

    final public Asn1Encodable getValue() {
        return value;
    }

    @Override
    final public void writeTo(OutputStream out) throws IOException {
        // The value is always encoded with the tag stored here, not its own.
        value.encodeTo(tag, out);
    }

    //only the own tag is accepted
    @Override
    final public void encodeTo(Asn1Tag atag,
                               OutputStream out) throws IOException {
        // Encoding under any other tag throws SecurityRuntimeException.
        Asn1Util.assertTrue(atag.equals(tag));
        value.encodeTo(tag, out);
    }
}
/*
 * Local Variables:
 * java-integer-literal-suffix-l: nil
 * End:
 */
