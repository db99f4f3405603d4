/*
 * Parses a SEQUENCE whose elements each decode with GeneralName.TEMPLATE, and returns it as
 * GeneralNames.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class GeneralNamesType extends AbstractSequenceParser {

	public GeneralNamesType() {
		super(GeneralName.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream input) throws IOException, InvalidBERException {
		// The parsed sequence is handed over as it is; GeneralNames keeps it as its element list.
		ASN1Sequence elements = (ASN1Sequence) factory.decode(tag, input);
		return new GeneralNames(elements);
	}

}
