/*
 * Decodes one general name by registering a template for each context tag from 0 to 8 and reading
 * whichever one is present. The decoded choice's tag selects the GeneralNameType. For a directory
 * name the explicit wrapper is removed so GeneralName holds the Name itself, and
 * GeneralName.encode adds the wrapper back.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.pkix.asn1.TagSetChoice;

import java.io.IOException;
import java.io.InputStream;

final class GeneralNameDecoder extends TagSetChoice {

    public GeneralNameDecoder() {
        this.tagSet.addElement(ASN1Tag.get(0), OtherName.TEMPLATE);
        // Tags 1, 2 and 6 all read an IA5String, so only the tag tells those three types apart.
        this.tagSet.addElement(ASN1Tag.get(1), ASN1IA5String.TEMPLATE);
        this.tagSet.addElement(ASN1Tag.get(2), ASN1IA5String.TEMPLATE);
        this.tagSet.addElement(ASN1Tag.get(3), ASN1Any.TEMPLATE);
        // Tag 4 is registered as an explicit wrapper around Name rather than as an implicit
        // mapping.
        this.tagSet.addElement(
                ASN1Explicit.getTemplate(ASN1Tag.get(4), Name.TEMPLATE));
        this.tagSet.addElement(ASN1Tag.get(5), ASN1Any.TEMPLATE);
        this.tagSet.addElement(ASN1Tag.get(6), ASN1IA5String.TEMPLATE);
        this.tagSet.addElement(ASN1Tag.get(7), ASN1OctetString.DECODER);
        this.tagSet.addElement(ASN1Tag.get(8), ASN1ObjectIdentifier.DECODER);
    }

    @Override
    public final ASN1Value decode(InputStream is)
            throws InvalidBERException, IOException {

        ASN1Choice tagged = (ASN1Choice) this.tagSet.decode(is);
        // getByTag matches on the tag number alone and returns null for numbers it does not know.
        GeneralNameType type = GeneralNameType.getByTag(tagged.getTag());

        ASN1Value name;
        if (type == GeneralNameType.DIRECTORY_NAME) {
            //Directory name использует явное тегирование
            name = ((ASN1Explicit) tagged.getValue()).getContent();
        } else {
            name = tagged.getValue();
        }

        // Example: a value under [7] is read as an octet string and becomes an IP_ADDRESS name.
        return new GeneralName(type,name);
    }
}
