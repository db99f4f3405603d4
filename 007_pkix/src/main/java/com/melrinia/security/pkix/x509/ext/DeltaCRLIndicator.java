/*
 * Wraps one ASN1Integer for the extension with OID 2.5.29.27. The integer is either taken from a
 * caller or decoded from an Extension's content, and it is encoded back through buildExtension.
 * printHex renders the integer's byte array as text, and equality and hashing depend only on that
 * integer.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

public class DeltaCRLIndicator
    extends BaseExtension {

    private ASN1Integer deltaValue;

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("2.5.29.27");

    public DeltaCRLIndicator(ASN1Integer deltaValue) {
        super(DeltaCRLIndicator.class);
        debug("deltaValue = " + deltaValue);
        // As in the setter, the value is logged before verifyNotNull runs.
        PKIXUtils.verifyNotNull(deltaValue);
        this.deltaValue = deltaValue;
    }

    public DeltaCRLIndicator(Extension ext)
        throws InvalidBERException {
        super(ext, DeltaCRLIndicator.class, OID);
        // The whole extension content is decoded as a single integer with ASN1Integer.getInstance.
        this.deltaValue = ASN1Integer.getInstance(ext.getContent());
    }

    public void setDeltaValue(ASN1Integer deltaValue) {
        debug("deltaValue = " + deltaValue);
        PKIXUtils.verifyNotNull(deltaValue);
        this.deltaValue = deltaValue;
    }

    public ASN1Integer getDeltaValue() {
        return this.deltaValue;
    }

    public String printHex() {
        // Turns the integer's toByteArray output into text with PKIXUtils.arrayToString.
        return PKIXUtils.arrayToString(this.deltaValue.toByteArray());
    }

    public Extension getExtension(boolean critical) {
        // Encodes the integer held at call time, so the extension reflects the latest
        // setDeltaValue.
        return buildExtension(OID, critical, this.deltaValue.encode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: a null deltaValue gives 31; any other value gives 31 plus its hash.
        result = prime * result
                 + ((this.deltaValue == null) ? 0 : this.deltaValue.hashCode());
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
        // Only deltaValue takes part in the comparison.
        DeltaCRLIndicator other = (DeltaCRLIndicator) obj;
        if (this.deltaValue == null) {
            if (other.deltaValue != null) {
                return false;
            }
        } else if (!this.deltaValue.equals(other.deltaValue)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DeltaCRLIndicator [deltaValue=" + this.deltaValue
               + "]";
    }
}
