/*
 * Pairs an Asn1Choice alternative's codec with an optional tag; the one-argument constructor
 * leaves the tag null, which marks an untagged alternative.
 */
package com.melrinia.security.asn1;

//entry in choices list
final class Asn1ChoiceEntry {
    private final ASN1Template codec; // codec
    private ASN1Tag tag; //choice tag

    public Asn1ChoiceEntry(ASN1Template option) {
        codec = option;
    }

    public Asn1ChoiceEntry(ASN1Tag aTag, ASN1Template option) {
        codec = option;
        tag = aTag;
    }

    public final ASN1Template getCodec() {
        return codec;
    }
    public final ASN1Tag getTag() {
        return tag;
    }
}
