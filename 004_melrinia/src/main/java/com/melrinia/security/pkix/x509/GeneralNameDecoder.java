package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Tagged;
import com.melrinia.security.pkix.asn1.TagSetChoice;

import java.io.IOException;
import java.io.InputStream;

/**
 * Maps context tags 0 to 8 to the decoder of each alternative. Only tag 4 is registered with an
 * explicit wrapper.
 */
final class GeneralNameDecoder extends TagSetChoice {

    public GeneralNameDecoder() {
        this.tagSet.add(ASN1Tag.of(0), OtherName.decoder);
        this.tagSet.add(ASN1Tag.of(1), ASN1IA5String.DECODER);
        this.tagSet.add(ASN1Tag.of(2), ASN1IA5String.DECODER);
        // Tags 3 and 5 are kept as raw ASN1Any and are not parsed further.
        this.tagSet.add(ASN1Tag.of(3), ASN1Any.DECODER);
        // A Name is itself a CHOICE, and a CHOICE cannot carry an implicit tag, so directoryName
        // is wrapped in explicit [4].
        this.tagSet.add(
                ASN1Explicit.explicitDecoder(ASN1Tag.of(4), Name.decoder));
        this.tagSet.add(ASN1Tag.of(5), ASN1Any.DECODER);
        this.tagSet.add(ASN1Tag.of(6), ASN1IA5String.DECODER);
        this.tagSet.add(ASN1Tag.of(7), ASN1OctetString.DECODER);
        this.tagSet.add(ASN1Tag.of(8), ASN1ObjectIdentifier.DECODER);
    }

    @Override
    public final ASN1Encodable decode(InputStream is)
            throws ASN1ParseException, IOException {

        ASN1Tagged tagged = (ASN1Tagged) this.tagSet.decode(is);
        // fromTag matches on the tag number alone and returns null for numbers it does not know.
        GeneralNameType type = GeneralNameType.fromTag(tagged.getTag());

        ASN1Encodable name;
        if (type == GeneralNameType.DIRECTORY_NAME) {
            //Directory name использует явное тегирование
            name = ((ASN1Explicit) tagged.getValue()).getValue();
        } else {
            name = tagged.getValue();
        }

        return new GeneralName(type,name);
    }
}
