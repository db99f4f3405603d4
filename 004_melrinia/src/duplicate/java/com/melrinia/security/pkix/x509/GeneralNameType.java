/*
 * Lists the nine general name alternatives, each tied to a context tag number from 0 to 8, and
 * maps a decoded tag back to its alternative.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Tag;

public enum GeneralNameType {

    OTHER_NAME(ASN1Tag.of(0)),

    RFC822_NAME(ASN1Tag.of(1)),

    DNS_NAME(ASN1Tag.of(2)),

    X400_ADDRESS(ASN1Tag.of(3)),

    DIRECTORY_NAME(ASN1Tag.of(4)),

    EDI_PARTY_NAME(ASN1Tag.of(5)),

    UNIFORM_RES_ID(ASN1Tag.of(6)),

    IP_ADDRESS(ASN1Tag.of(7)),

    REGISTERED_ID(ASN1Tag.of(8));

    private ASN1Tag tag;
    
    GeneralNameType(ASN1Tag tag) {
        this.tag = tag;
    }

    public final ASN1Tag getTag() {
        return this.tag;
    }

    /**
     * Compares tag numbers only, so a tag of any class with number 4 maps to DIRECTORY_NAME.
     * Numbers outside 0 to 8 give null.
     */
    public static GeneralNameType fromTag(final ASN1Tag tag) {
        for (GeneralNameType generalNameType : GeneralNameType.values()) {
        	if(generalNameType.tag.getNumber()==tag.getNumber())
        		return generalNameType;
        }
        return null;
    }
}
