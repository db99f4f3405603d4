/*
 * Decodes a SEQUENCE of two Time values into a Validity. The first value is the not-before time
 * and the second the not-after time.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;
import com.melrinia.security.asn12.Time;

import java.io.IOException;
import java.io.InputStream;

final class VersionPairDecoder extends AbstractTypedParser {
	public VersionPairDecoder() {
		// Two required Time fields are registered, and their order fixes which index decode reads
		// as notBefore and which as notAfter.
		decoders.addElement(Time.PARSER);
		decoders.addElement(Time.PARSER);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream is)
			throws IOException, InvalidBERException {
		ASN1Sequence record = decodeFields(tag, is);

		Time notBefore = (Time) record.elementAt(0);
		Time notAfter = (Time) record.elementAt(1);

		// The two times are passed on as read; no ordering between them is checked here.
		return new Validity(notBefore, notAfter);
	}
}
