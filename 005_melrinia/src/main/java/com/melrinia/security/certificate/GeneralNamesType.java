package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class GeneralNamesType extends AbstractSequenceParser {

	public GeneralNamesType() {
		// Each element of the sequence is decoded by the GeneralName decoder.
		super(GeneralName.TEMPLATE);
	}

	@Override
	public final Asn1Encodable decode(Asn1Tag tag, InputStream input) throws IOException, Asn1Exception {
		// The decoded elements become the GeneralNames sequence unchanged.
		SecureEnvelope elements = (SecureEnvelope) factory.decode(tag, input);
		return new GeneralNames(elements);
	}

}
