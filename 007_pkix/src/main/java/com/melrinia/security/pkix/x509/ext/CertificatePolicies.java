/*
 * Keeps an ordered sequence of PolicyInformation entries for the extension with OID 2.5.29.32. A
 * new instance starts with one entry, and further entries are appended, inserted or removed by
 * position. Decoding an Extension fills the sequence through a sequence-of template over
 * PolicyInformation, and getExtension encodes the whole sequence as it stands at call time.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.PolicyInformation;

public class CertificatePolicies
    extends BaseExtension {

    private final ASN1Sequence elements;

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("2.5.29.32");

    /**
     * Shared sequence-of template, built once, that tells ASN1Sequence.getInstance to decode each
     * element as PolicyInformation.
     */
    private static final ASN1Sequence.OF_Template template =
        ASN1Sequence.getSequenceTemplate(PolicyInformation.TEMPLATE);

    public CertificatePolicies(PolicyInformation initial) {
        super(CertificatePolicies.class);
        debug("initial = " + initial);
        PKIXUtils.verifyNotNull(initial);
        this.elements = new ASN1Sequence();
        // Starting with one required entry is what lets removeElementAt refuse to go below one.
        this.elements.addElement(initial);
    }

    public CertificatePolicies(Extension ext)
        throws InvalidBERException {
        super(ext, CertificatePolicies.class, OID);
        this.elements = ASN1Sequence.getInstance(template,
                                                ext.getContent());
    }

    public void addElement(PolicyInformation info) {
        debug("info = " + info);
        PKIXUtils.verifyNotNull(info);
        this.elements.addElement(info);
    }

    public PolicyInformation elementAt(int position) {
        debug("INDEX = " + position);
        // The cast relies on every stored element being PolicyInformation. The add and insert
        // methods accept only that type, and parsed content is decoded with its template.
        return (PolicyInformation) this.elements.elementAt(position);
    }

    public void insertElementAt(PolicyInformation info, int position) {
        debug("info = " + info + ", index = " + position);
        PKIXUtils.verifyNotNull(info);
        this.elements.insertElementAt(info, position);
    }

    public void removeElementAt(int position) {
        debug("INDEX = " + position);
        // With two entries, removing index 0 leaves one; a further removal throws
        // IllegalStateException before the sequence is touched.
        if (this.elements.size() == 1) {
            throw new IllegalStateException("Must contain at least 1 element");
        }
        this.elements.removeElementAt(position);
    }

    public int size() {
        return this.elements.size();
    }

    public Extension getExtension(boolean critical) {
        return buildExtension(OID, critical, this.elements.encode());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Because result starts at 1, the hash is 31 + elements.hashCode(), or 31 when elements is
        // null.
        result = prime * result
                 + ((this.elements == null) ? 0 : this.elements.hashCode());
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
        CertificatePolicies other = (CertificatePolicies) obj;
        if (this.elements == null) {
            if (other.elements != null) {
                return false;
            }
        } else if (!this.elements.equals(other.elements)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CertificatePolicies [sequence=" + this.elements + "]";
    }
}
