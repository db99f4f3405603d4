/*
 * Ties the access-description handling inherited from InfoAccess to the OID constant: decoding
 * checks that OID, and getExtension writes it with the inherited sequence field encoded as the
 * content.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.AccessDescription;
import com.melrinia.security.pkix.x509.Extension;

public class AuthorityInfoAccess extends InfoAccess {
	public final static ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.1");

	public AuthorityInfoAccess(AccessDescription accessDescription) {
		super(accessDescription);
	}
	
	public AuthorityInfoAccess(Extension ext) throws InvalidBERException {
		super (ext, OID);
	}

	@Override
	public Extension getExtension(boolean critical) {
		return buildExtension(OID, critical, this.sequence.encode());
	}
}
