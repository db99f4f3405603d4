/*
 * Maps each certificate status alternative to its context tag number and to the template that
 * decodes its content; GOOD and UNKNOWN share the NULL template, REVOKED uses the RevokedInfo one.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Null;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.InvalidBERException;

public enum CSType {

    GOOD(0, ASN1Null.TEMPLATE), REVOKED(1, RevokedInfo.TEMPLATE), UNKNOWN(2, ASN1Null.TEMPLATE);

    private ASN1Tag tag;
    private ASN1Template template;

    private CSType(int tagValue, ASN1Template template) {
        this.tag = ASN1Tag.get(tagValue);
        this.template = template;
    }

    final ASN1Tag tag() {
        return tag;
    }

    final ASN1Template template() {
        return template;
    }

    /**
     * Linear search over the constants; tag 1 yields REVOKED, and any tag other than 0, 1 or 2
     * throws InvalidBERException.
     */
    static CSType getByTag(ASN1Tag tag) throws InvalidBERException {
        for (CSType type : CSType.values()) {
            if (type.tag.equals(tag)) {
                return type;
            }
        }
        throw new InvalidBERException("Unknown Tag " + tag);
    }
}
