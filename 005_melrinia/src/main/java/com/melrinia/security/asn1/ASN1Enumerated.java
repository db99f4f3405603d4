/*
 * Reuses ASN1Integer for value storage and encoding but reports the universal tag 10, so encode()
 * writes an ENUMERATED; decoding goes through ASN1EnumeratedDecoder.
 */
package com.melrinia.security.asn1;

/**
 * ASN.1 ENUMERATED.
 */
public class ASN1Enumerated
        extends ASN1Integer {
    //class and value are constant for type
    public static final ASN1Tag TAG =
            new ASN1Tag(ASN1TagClass.UNIVERSAL, 10);

    /**
     * Returns constant tag.
     */
    @Override
    public final ASN1Tag getTag() {
        return TAG;
    }

    /**
     * Package-private; ASN1EnumeratedDecoder builds instances from the raw contents octets it has
     * read.
     */
    ASN1Enumerated(byte[] encoding) {
        super(encoding);
    }

    public ASN1Enumerated(long value) {
        super(value);
    }

    /**
     * The value as a long (the low 64 bits).
     */
    public final long getValue() {
        return longValue();
    }

    private static ASN1Template DECODER = new ASN1EnumeratedDecoder();

    public static final ASN1Template TEMPLATE = DECODER;

    public static ASN1Enumerated decode(byte[] item) throws InvalidBERException {
        return (ASN1Enumerated) ASN1Util.decode(DECODER, item);
    }

    public static ASN1Enumerated getInstance(byte[] item) throws InvalidBERException {
        return decode(item);
    }

    @Override
    public final byte[] encode() {
        // Passes TAG explicitly, so the output carries the ENUMERATED tag.
        return ASN1Util.encode(TAG, this);
    }
}
