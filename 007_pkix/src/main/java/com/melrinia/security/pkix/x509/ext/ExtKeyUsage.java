/*
 * Holds an ordered sequence of key purpose object identifiers for the extension with OID
 * 2.5.29.37. An instance begins with one identifier, from the constructor or initFrom, or with the
 * identifiers decoded from an Extension's content. It then grows or shrinks by position, and
 * getExtension encodes the current sequence. initFrom builds an instance from any collection by
 * passing its first element to the constructor and appending the rest in iteration order.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

import java.util.Collection;

public class ExtKeyUsage
    extends BaseExtension {

    private final ASN1Sequence keyPurposeIds;

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("2.5.29.37");

    /**
     * Decodes each element of the sequence as an object identifier.
     */
    private static final ASN1Sequence.OF_Template template =
        ASN1Sequence.getSequenceTemplate(ASN1ObjectIdentifier.TEMPLATE);

    public ExtKeyUsage(Extension ext)
        throws InvalidBERException {
        super(ext, ExtKeyUsage.class, OID);
        this.keyPurposeIds = ASN1Sequence.getInstance(template,
                                                      ext.getContent());
    }

    public ExtKeyUsage(ASN1ObjectIdentifier keyPurposeId) {
        super(ExtKeyUsage.class);
        debug("keyPurposeId = " + keyPurposeId);
        PKIXUtils.verifyNotNull(keyPurposeId);
        this.keyPurposeIds = new ASN1Sequence();
        // This single starting identifier is what removeKeyPurposeIdAt protects by refusing to
        // drop the last element.
        this.keyPurposeIds.addElement(keyPurposeId);
    }

    public void addKeyPurposeId(ASN1ObjectIdentifier keyPurposeId) {
        debug("keyPurposeId = " + keyPurposeId);
        PKIXUtils.verifyNotNull(keyPurposeId);
        this.keyPurposeIds.addElement(keyPurposeId);
    }

    public ASN1ObjectIdentifier keyPurposeIdAt(int index) {
        debug("index=" + index);
        // Parsed elements are decoded with the object identifier template and added ones are typed
        // ASN1ObjectIdentifier; the cast relies on both.
        return (ASN1ObjectIdentifier) this.keyPurposeIds.elementAt(index);
    }

    public void insertKeyPurposeIdAt(ASN1ObjectIdentifier keyPurposeId, int index) {
        debug("keyPurposeId=" + keyPurposeId + ", index=" + index);
        this.keyPurposeIds.insertElementAt(keyPurposeId, index);
    }

    public void removeKeyPurposeIdAt(int index) {
        debug("index=" + index);
        // Example: with two identifiers, removing index 1 leaves one; a second removal throws
        // IllegalStateException before the sequence changes.
        if (this.keyPurposeIds.size() == 1) {
            throw new IllegalStateException("Must contain at least 1 element");
        }
        this.keyPurposeIds.removeElementAt(index);
    }

    public int size() {
        return this.keyPurposeIds.size();
    }

    public Extension getExtension(boolean critical) {
        return buildExtension(OID, critical, this.keyPurposeIds.encode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                 + ((this.keyPurposeIds == null) ? 0 : this.keyPurposeIds.hashCode());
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
        ExtKeyUsage other = (ExtKeyUsage) obj;
        if (this.keyPurposeIds == null) {
            if (other.keyPurposeIds != null) {
                return false;
            }
        } else if (!this.keyPurposeIds.equals(other.keyPurposeIds)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ExtKeyUsage [keyPurposeIds=" + this.keyPurposeIds + "]";
    }

    public static ExtKeyUsage initFrom(Collection<ASN1ObjectIdentifier> oids)
        throws IllegalArgumentException {
        // A null collection fails here with NullPointerException rather than
        // IllegalArgumentException.
        if (oids.isEmpty()) {
            throw new IllegalArgumentException("oids is empty");
        }
        ExtKeyUsage extKeyUsage = null;
        // Example: for [a, b, c] the loop builds new ExtKeyUsage(a), then appends b and c, giving
        // size 3 in iteration order. The continue keeps a from also being appended.
        for (ASN1ObjectIdentifier oid : oids) {
            if (extKeyUsage == null) {
                extKeyUsage = new ExtKeyUsage(oid);
                continue;
            }
            extKeyUsage.addKeyPurposeId(oid);
        }
        return extKeyUsage;
    }
}
