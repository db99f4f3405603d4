/*
 * Wraps one object identifier as the value of the extension with OID 2.5.29.23. The identifier is
 * either set by a caller or decoded from an Extension's content, and it is encoded back through
 * buildExtension with the chosen critical flag. Equality and hashing depend only on that
 * identifier.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

public class HoldInstructionCode
    extends BaseExtension {

    private ASN1ObjectIdentifier code;

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("2.5.29.23");

    public HoldInstructionCode(ASN1ObjectIdentifier initial) {
        super(HoldInstructionCode.class);
        debug("code = " + initial);
        // The code is logged before verifyNotNull runs, here and in setCode.
        PKIXUtils.verifyNotNull(initial);
        this.code = initial;
    }

    public HoldInstructionCode(Extension ext)
        throws InvalidBERException {
        super(ext, HoldInstructionCode.class, OID);
        // The whole extension content is decoded as a single object identifier.
        this.code = ASN1ObjectIdentifier.getInstance(ext.getContent());
    }

    public void setCode(ASN1ObjectIdentifier code) {
        debug("code = " + code);
        PKIXUtils.verifyNotNull(code);
        this.code = code;
    }

    public ASN1ObjectIdentifier getCode() {
        return this.code;
    }

    public Extension getExtension(boolean critical) {
        // Encodes the identifier held at call time, so a later setCode changes the next extension
        // built.
        return buildExtension(OID, critical, this.code.encode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: a null code gives 31; otherwise the result is 31 plus the identifier's hash.
        result = prime * result + ((this.code == null) ? 0 : this.code.hashCode());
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
        // Two instances are equal when both codes are null or when the codes are equal.
        HoldInstructionCode other = (HoldInstructionCode) obj;
        if (this.code == null) {
            if (other.code != null) {
                return false;
            }
        } else if (!this.code.equals(other.code)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "HoldInstructionCode [code=" + this.code + "]";
    }
}
