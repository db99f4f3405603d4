/*
 * Parses a SEQUENCE whose elements each decode with CertExtension.TEMPLATE, and wraps the result
 * as an Extensions object.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class ExtensionsType extends AbstractSequenceParser {

	public ExtensionsType() {
		super(CertExtension.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream input) throws IOException, InvalidBERException {
		// The factory set up by the super constructor yields a sequence of CertExtension
		// instances, which Extensions casts back when its elements are read.
		ASN1Sequence elements = (ASN1Sequence) factory.decode(tag, input);
		return new Extensions(elements);
	}

}
