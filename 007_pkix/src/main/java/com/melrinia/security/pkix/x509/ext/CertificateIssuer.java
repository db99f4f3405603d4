/*
 * Holds a GeneralNames value for the extension with OID 2.5.29.29. The value is either given
 * directly or decoded from an existing Extension's content. It is re-encoded through
 * buildExtension with a critical flag chosen by the caller, and equality and hashing depend only
 * on the issuer names.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.GeneralNames;

public class CertificateIssuer
    extends BaseExtension {

    private GeneralNames issuer;

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("2.5.29.29");

    public CertificateIssuer(GeneralNames issuer) {
        super(CertificateIssuer.class);
        // The value is logged before verifyNotNull runs, so a null argument still reaches the
        // debug output.
        debug("issuer = " + issuer);
        PKIXUtils.verifyNotNull(issuer);
        this.issuer = issuer;
    }

    public CertificateIssuer(Extension extension)
        throws PKIXException {
        super(extension, CertificateIssuer.class, OID);
        // Decodes the extension's raw content with GeneralNames.getInstance after the base
        // constructor has received the extension and the OID.
        this.issuer = GeneralNames.getInstance(extension.getContent());
    }

    public void setIssuer(GeneralNames issuer) {
        debug("issuer = " + issuer);
        PKIXUtils.verifyNotNull(issuer);
        this.issuer = issuer;
    }

    public GeneralNames getIssuer() {
        return issuer;
    }

    public Extension getExtension(boolean critical) {
        // Encodes the current issuer on each call, so a setIssuer beforehand changes the bytes
        // that are returned.
        return buildExtension(OID, critical,
                                issuer.encode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null issuer the result is 31 * 1 + 0 = 31; otherwise it is 31 plus the issuer's
        // hash.
        result = prime * result + ((issuer == null) ? 0 : issuer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CertificateIssuer other = (CertificateIssuer) obj;
        if (issuer == null) {
            if (other.issuer != null) {
                return false;
            }
        } else if (!issuer.equals(other.issuer)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CertificateIssuer [issuer=" + issuer + "]";
    }
}
