package com.melrinia.security.asn1;

//entry in choices list
final class Asn1ChoiceEntry {
    private final Asn1Codec codec; // codec
    /**
     * Null for untagged alternatives; set only by the two-argument constructor.
     */
    private Asn1Tag tag; //choice tag

    public Asn1ChoiceEntry(Asn1Codec option) {
        codec = option;
    }

    public Asn1ChoiceEntry(Asn1Tag aTag, Asn1Codec option) {
        codec = option;
        tag = aTag;
    }

    public final Asn1Codec getCodec() {
        return codec;
    }
    public final Asn1Tag getTag() {
        return tag;
    }
}
