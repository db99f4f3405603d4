/*
 * Parses a SEQUENCE whose elements each decode with RDN.decoder, and wraps it as an X500Name.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class X500NameType extends AbstractSequenceParser {

	public X500NameType() {
		super(RDN.decoder);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream input) throws IOException, InvalidBERException {
		// The package-private X500Name constructor takes the parsed sequence directly as its
		// element list.
		ASN1Sequence elements = (ASN1Sequence) factory.decode(tag, input);
		return new X500Name(elements);
	}

}
