package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;
import com.melrinia.security.asn12.Time;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a two-element sequence of Time values into a Validity, taking the first as the start and
 * the second as the end of the period.
 */
final class VersionPairDecoder extends AbstractTypedParser {
	public VersionPairDecoder() {
		decoders.addDecoder(Time.PARSER);
		decoders.addDecoder(Time.PARSER);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream is)
			throws IOException, Asn1Exception {
		// The decoders are applied in the order they were registered, so element 0 and element 1
		// are both Time values.
		SecureEnvelope record = decodeFields(tag, is);

		Time notBefore = (Time) record.getElement(0);
		Time notAfter = (Time) record.getElement(1);

		return new Validity(notBefore, notAfter);
	}
}
