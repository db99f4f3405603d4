/*
 * Wraps an octet string used as a key identifier; it reports the universal OCTET STRING tag and
 * encodes by delegating to the wrapped string.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Object;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.log.Logger2;
import com.melrinia.security.pkix.log.LoggerFactory2;

import java.io.IOException;
import java.io.OutputStream;

public class KeyIdentifier extends ASN1Object {

    private final ASN1OctetString identifier;
    
    /**
     * Shared by every instance, and getTag returns it whatever the stored value is.
     */
    private static ASN1Tag tag = ASN1OctetString.TAG;

    private static final Logger2 log =
            LoggerFactory2.getLogger(KeyIdentifier.class);
    public KeyIdentifier(ASN1OctetString identifier) {
    	log.debug("identifier = " + identifier);
        this.identifier = identifier;
    }

    public final ASN1OctetString getIdentifier() {
        return identifier;
    }

    @Override
    public void encode(final ASN1Tag implictTag, final OutputStream os)
            throws IOException {
        // The caller's tag is forwarded, so an enclosing structure can encode the identifier under
        // its own implicit tag.
        identifier.encode(implictTag, os);
    }

    @Override
    public ASN1Tag getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "KeyIdentifier [identifier=" + identifier + "]";
    }
}
