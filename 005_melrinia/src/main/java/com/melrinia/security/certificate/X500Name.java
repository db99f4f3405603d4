/*
 * Holds a distinguished name as a SEQUENCE of elements decoded by RDN.decoder, and converts it to
 * a javax X500Principal through its encoding.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn12.AbstractSequence;

import javax.security.auth.x500.X500Principal;

public class X500Name extends AbstractSequence {

	public X500Name() {
		super(X500Name.class);
	}

	X500Name(ASN1Sequence elements) {
		super(X500Name.class);
		debug("rdns = " + elements);
		this.elements = elements;
	}

	public final X500Principal getPrincipal() {
		return new X500Principal(Asn1Util.encode(this));
	}

	@Override
	public String toString() {
		try {
			// If X500Principal rejects the encoding with IllegalArgumentException, the fallback
			// prints the raw element list instead of letting toString fail.
			return new X500Principal(encode()).toString();
		} catch (IllegalArgumentException e) {
			return "Name [rdns=" + elements + "]";
		}
	}

	public static final ASN1Template TEMPLATE = new X500NameType();

}
