package com.melrinia.security.asn1;

/**
 * ASN.1 ENUMERATED.
 */
public final class Asn1Enumerated
        extends Asn1Primitive {
    //class and value are constant for type
    public static final Asn1Tag TAG =
            new Asn1Tag(Asn1Class.UNIVERSAL, 10);

    /**
     * Returns constant tag.
     */
    @Override
    public final Asn1Tag getTag() {
        return TAG;
    }

    Asn1Enumerated(byte[] encoding) {
        super(encoding);
    }

    private static Asn1Codec DECODER = new Asn1EnumeratedDecoder();

    /**
     * Fails with a ClassCastException if the decoder returns some other type.
     */
    public static Asn1Enumerated decode(byte[] item) throws Asn1Exception {
        return (Asn1Enumerated) Asn1Util.decodeBytes(DECODER, item);
    }

    @Override
    public final byte[] encode() {
        // Always encodes under the universal ENUMERATED tag.
        return Asn1Util.encodeWithTag(TAG, this);
    }
}
