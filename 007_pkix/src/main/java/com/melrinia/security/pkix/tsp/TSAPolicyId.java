/*
 * Lists three fixed policy object identifiers, and getIdentifier returns the one a caller can pass
 * as the TSTInfo policy.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;

public enum TSAPolicyId {
    
    TSPpolicyDSTU_PB(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.2.3.1")),
    TSPpolicyGOST(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.2.3.2")),
    TSPpolicyDSTU_ONB(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.2.3.3"));

    private ASN1ObjectIdentifier identifier;

    TSAPolicyId(final ASN1ObjectIdentifier id) {
	identifier = id;
    }
    
    public final ASN1ObjectIdentifier getIdentifier() {
	return identifier;
    }
}
