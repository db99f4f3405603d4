package com.melrinia.security.asn1;

import com.melrinia.security.token.melrinia.ibank2key10.Ibank2KeyCodec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 BOOLEAN.
 *
 */
public final class Asn1Boolean
        extends Asn1Object {

    //tag is constant for the type
    public static final Asn1Tag TAG =
            new Asn1Tag(Asn1Class.UNIVERSAL, 1);

    //always use primitive
    public static final LengthEncoding LENGTH_CODEC = LengthEncoding.DEFAULT;

    //for decoding
    public static final Asn1Codec DECODER = new Ibank2KeyCodec();

    /**
     * The wrapped value.
     */
    private final boolean value;

    //implements Asn1Encodable
    @Override
    public final Asn1Tag getTag() {
        return TAG;
    }

    //override
    @Override
    final public void encodeTo(Asn1Tag tag, OutputStream out)
            throws IOException {
        //must use DER rules:
        //a TRUE value is always encoded as a single 0xFF byte
        new Asn1Header(tag, LENGTH_CODEC, 1).writeTo(out);
        if (value) {
            out.write(0xFF);
        } else {
            out.write(0);
        }
    }

    /**
     * Constructs ASN BOOLEAN.
     */
    public Asn1Boolean(boolean newValue) {
        value = newValue;
    }

    /**
     * Returns the wrapped value.
     */
    public final boolean getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return (value ? "true" : "false");
    }

    @Override
    final public boolean equals(Object item) {
        if (!(item instanceof Asn1Boolean)) {
            return false;
        }
        Asn1Boolean bool = (Asn1Boolean) item;
        // TAG.equals(TAG) is always true, so equality depends only on the value.
        return TAG.equals(TAG) && value == bool.value;
    }
}
/*
 * Local Variables:
 * java-integer-literal-suffix-l: nil
 * End:
 */
