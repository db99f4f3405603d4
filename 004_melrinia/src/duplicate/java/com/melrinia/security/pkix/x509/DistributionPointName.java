/*
 * Holds one of the two forms of a distribution point name as a context-tagged value: a full list
 * of general names, or a name relative to the CRL issuer. Each constructor picks the tag, 0 for
 * the name list and 1 for the relative name. Encoding and getTag both defer to that tagged value,
 * so surrounding encoders see the chosen alternative's tag.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Object;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Tagged;
import com.melrinia.security.pkix.log.Logger2;
import com.melrinia.security.pkix.log.LoggerFactory2;

import java.io.IOException;
import java.io.OutputStream;

public class DistributionPointName extends ASN1Object {
    private final ASN1Tagged value;
    
    public static final ASN1Decoder decoder =
            new DistributionPointNameDecoder();

    static final Logger2 log =
            LoggerFactory2.getLogger(DistributionPointName.class);

    public DistributionPointName(GeneralNames fullName) {
    	log.debug("fullName = " + fullName);
        this.value = new ASN1Tagged(ASN1Tag.of(0), fullName);
    }

    public DistributionPointName(RelativeDistinguishedName nameRelativeToCRLIssuer) {
    	log.debug("nameRelativeToCRLIssuer = " + nameRelativeToCRLIssuer);
        this.value = new ASN1Tagged(ASN1Tag.of(1), nameRelativeToCRLIssuer);
    }

    @Override
    public void encode(final ASN1Tag implictTag, final OutputStream os)
            throws IOException {
        // The caller's tag is passed straight through to the tagged value.
        value.encode(implictTag, os);
    }

    @Override
    public ASN1Tag getTag() {
        return value.getTag();
    }

    @Override
    public String toString() {
        return "DistributionPointName [value=" + value + "]";
    }
}
