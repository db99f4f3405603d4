/*
 * Keeps an extension that has no dedicated class by holding the raw Extension as given. Callers
 * can decode its value later with any template through decodeWith. getExtension rebuilds it with
 * the same OID and value but a new criticality flag. Equality and hashing follow the wrapped
 * extension.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.Extension;

public class UnsupportedExtension extends BaseExtension {

    private final Extension extension;

    public UnsupportedExtension(Extension ext) {
        super(UnsupportedExtension.class);
        // ext must be non-null: calling toString on null here throws NullPointerException before
        // the field is set.
        debug(ext.toString());
        this.extension = ext;
    }

    public ASN1Value decodeWith(ASN1Template asn1Template)
            throws InvalidBERException {
        // Decodes the extnValue bytes with the template the caller picks. If the template does not
        // fit those bytes, the result is InvalidBERException.
        return ASN1Util.decode(asn1Template, extension.getExtnValue()
                .toByteArray());
    }

    public Extension getExtension() {
        return extension;
    }

    @Override
    public Extension getExtension(boolean isCritical) {
        // Only the criticality changes; the OID and value are reused from the stored extension.
        return new Extension(extension.getOID(), isCritical, extension.getExtnValue());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((extension == null) ? 0 : extension.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UnsupportedExtension other = (UnsupportedExtension) obj;
        if (extension == null) {
            if (other.extension != null)
                return false;
        } else if (!extension.equals(other.extension))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UnsuppertedExtension [ext=").append(extension)
                .append("]");
        return builder.toString();
    }

}
