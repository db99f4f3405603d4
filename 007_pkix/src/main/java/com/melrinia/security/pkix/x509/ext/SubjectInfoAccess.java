/*
 * Represents the subject information access certificate extension. Parsing and storage of its
 * access descriptions are left to the parent class. This class supplies only its own OID, for
 * decoding and for building the encoded extension.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.AccessDescription;
import com.melrinia.security.pkix.x509.Extension;

public class SubjectInfoAccess extends InfoAccess {

    /**
     * OID "1.3.6.1.5.5.7.1.11"
     */
    public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier(
            "1.3.6.1.5.5.7.1.11");

    public SubjectInfoAccess(AccessDescription accessDescription) {
        super(accessDescription);
    }

    public SubjectInfoAccess(Extension extension) throws InvalidBERException {
        super(extension, OID);
    }

    @Override
    public Extension getExtension(boolean isCritical) {
        // Encodes the inherited sequence and wraps it under OID with the criticality flag the
        // caller passes.
        return buildExtension(OID, isCritical, sequence.encode());
    }

}
