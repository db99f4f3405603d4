/*
 * Holds one boolean as an ASN.1 BOOLEAN value, encoded under a caller-given tag with a one-octet
 * contents of 0xFF or 0x00. The nested Template reads a header, checks the tag, requires exactly
 * one contents octet and builds a new instance, so decoding and then re-encoding turns any nonzero
 * octet into 0xFF.
 */
package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 BOOLEAN.
 *
 */
public final class ASN1Boolean
        extends AbstractASN1Primitive {

    //tag is constant for the type
    public static final ASN1Tag TAG =
            new ASN1Tag(ASN1TagClass.UNIVERSAL, 1);

    //always use primitive
    public static final ASN1Form LENGTH_CODEC = ASN1Form.PRIMITIVE;

    //for decoding
    public static final ASN1Template DECODER = new Template();

    /**
     * Same Template instance as DECODER, under a second name.
     */
    public static final ASN1Template TEMPLATE = DECODER;

    private final boolean value;

    //implements ASN1Value
    @Override
    public final ASN1Tag getTag() {
        return TAG;
    }

    //override
    @Override
    final public void encode(ASN1Tag tag, OutputStream out)
            throws IOException {
        //must use DER rules:
        //a TRUE value is always encoded as a single 0xFF byte
        new ASN1Header(tag, LENGTH_CODEC, 1).write(out);
        if (value) {
            out.write(0xFF);
        } else {
            out.write(0);
        }
    }

    public ASN1Boolean(boolean newValue) {
        value = newValue;
    }

    public final boolean getValue() {
        return value;
    }

    public final boolean toBoolean() {
        return value;
    }

    @Override
    public final String toString() {
        return (value ? "true" : "false");
    }

    @Override
    final public boolean equals(Object item) {
        if (!(item instanceof ASN1Boolean)) {
            return false;
        }
        ASN1Boolean bool = (ASN1Boolean) item;
        return value == bool.value;
    }

    @Override
    public final int hashCode() {
        // Same values that Boolean.hashCode gives, and consistent with equals since equal
        // instances share one value.
        return value ? 1231 : 1237;
    }

    /**
     * Decodes a BOOLEAN: one contents octet, any non-zero value is TRUE.
     */
    public static final class Template
            implements ASN1Template {
        @Override
        public boolean tagMatch(ASN1Tag tag) {
            return TAG.equals(tag);
        }

        @Override
        public ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
            // Decoding without a given tag expects the universal BOOLEAN tag.
            return decode(TAG, in);
        }

        @Override
        public ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException {
            ASN1Header header = new ASN1Header(in);
            header.expectTag(tag, LENGTH_CODEC);
            byte[] contents = header.readContents(in);
            // Rejecting every length but one guarantees that contents[0] below exists; an empty or
            // a two-octet contents fails here.
            if (contents.length != 1)
                throw new InvalidBERException("Invalid length for BOOLEAN: " + contents.length);
            // For example a contents octet 0x01 decodes as TRUE.
            return new ASN1Boolean(contents[0] != 0);
        }
    }
}
