/*
 * Holds a key identifier and converts it to and from an X.509 extension. It can be built in three
 * ways: from a decoded extension whose content is an OCTET STRING, from a SubjectPublicKeyInfo
 * hashed through a DigestAdapter, or from a ready KeyIdentifier. getExtension then re-encodes
 * whatever identifier is currently held under OID. Equality and hashing depend only on that
 * identifier.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.KeyIdentifier;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

public class SubjectKeyIdentifier extends BaseExtension {

    /**
     * OID "2.5.29.14"
     */
    public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier(
            "2.5.29.14");

    private KeyIdentifier keyIdentifier;

    public SubjectKeyIdentifier(Extension extension) throws InvalidBERException {
        super(extension, SubjectKeyIdentifier.class, OID);
        // The extension content is parsed as an OCTET STRING and handed to KeyIdentifier, which
        // becomes the held value.
        ASN1OctetString keyIdentifier = ASN1OctetString.getInstance(extension
                .getContent());
        this.keyIdentifier = new KeyIdentifier(keyIdentifier);
    }

    public SubjectKeyIdentifier(SubjectPublicKeyInfo keyInfo,
            DigestAdapter digestAdapter) throws CryptoException {
        super(SubjectKeyIdentifier.class);
        debug("keyInfo = " + keyInfo + ", adapter = " + digestAdapter);
        // Both arguments must be non-null before any work is done. The derivation itself, and any
        // CryptoException it raises, come from the KeyIdentifier constructor.
        PKIXUtils.verifyNotNull(keyInfo, digestAdapter);
        keyIdentifier = new KeyIdentifier(keyInfo, digestAdapter);
    }

    public SubjectKeyIdentifier(KeyIdentifier keyIdentifier) {
        super(SubjectKeyIdentifier.class);
        debug("keyIdentifier = " + keyIdentifier);
        PKIXUtils.verifyNotNull(keyIdentifier);
        this.keyIdentifier = keyIdentifier;
    }

    /**
     * Replaces the identifier after a null check, so a later getExtension call encodes the new
     * value.
     */
    public void setKeyIdentifier(KeyIdentifier keyIdentifier) {
        debug("keyIdentifier = " + keyIdentifier);
        PKIXUtils.verifyNotNull(keyIdentifier);
        this.keyIdentifier = keyIdentifier;
    }

    public KeyIdentifier getKeyIdentifier() {
        return keyIdentifier;
    }

    public byte[] getKeyIdentifierBytes() {
        return keyIdentifier.getIdentifier().toByteArray();
    }

    @Override
    public Extension getExtension(boolean isCritical) {
        // Criticality is chosen on each call rather than stored, so one object can produce both
        // the critical and the non-critical form.
        return buildExtension(OID, isCritical, keyIdentifier.encode());
    }

    @Override
    public int hashCode() {
        // This is a 31-based hash over the single field. The null branch keeps it consistent with
        // equals, which treats two null identifiers as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((keyIdentifier == null) ? 0 : keyIdentifier.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class must match exactly rather than by instanceof, so a subclass instance never
        // equals a plain SubjectKeyIdentifier.
        if (getClass() != obj.getClass())
            return false;
        SubjectKeyIdentifier other = (SubjectKeyIdentifier) obj;
        if (keyIdentifier == null) {
            if (other.keyIdentifier != null)
                return false;
        } else if (!keyIdentifier.equals(other.keyIdentifier))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SubjectKeyIdentifier [keyIdentifier=").append(keyIdentifier)
                .append("]");
        return builder.toString();
    }

}
