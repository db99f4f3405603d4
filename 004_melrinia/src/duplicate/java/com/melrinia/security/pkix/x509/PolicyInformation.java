/*
 * Holds one certificate policy entry, a required policy identifier and optional qualifiers, and
 * encodes it as a SEQUENCE with the identifier first.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

public class PolicyInformation extends SequenceEncodable {
    private ASN1ObjectIdentifier policyIdentifier;

    /**
     * Null until setPolicyQualifiers is called; encode reads whatever is set at that moment.
     */
    private PolicyQualifiers policyQualifiers;

    public static final ASN1Decoder decoder = new PolicyInformationTemplate();

    public PolicyInformation(ASN1ObjectIdentifier policyIdentifier) {
        super(PolicyInformation.class);
		debug("policyIdentifier=" + policyIdentifier);
        // Only the identifier is checked here, and the qualifiers may stay unset.
        PKIXUtils.verifyNotNull(policyIdentifier);
        this.policyIdentifier = policyIdentifier;
    }

    public final void setPolicyQualifiers(PolicyQualifiers qualifiers) {
        this.policyQualifiers = qualifiers;
    }
    
    @Override
    public void encode(ASN1Tag tag, OutputStream os) throws IOException {

        ASN1Sequence seq = new ASN1Sequence();
        seq.add(this.policyIdentifier);
        // Passed through addOptional so that an unset qualifier list is handled as an optional
        // field rather than a required one.
        seq.addOptional(this.policyQualifiers);
        seq.encode(tag, os);
    }

    @Override
    public String toString() {
        return "PolicyInformation [policyIdentifier=" + this.policyIdentifier
                + ", policyQualifiers=" + this.policyQualifiers + "]";
    }
}
