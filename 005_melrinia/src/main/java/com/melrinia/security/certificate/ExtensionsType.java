package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class ExtensionsType extends AbstractSequenceParser {

	public ExtensionsType() {
		// Each element of the sequence is decoded as a CertExtension.
		super(CertExtension.TEMPLATE);
	}

	@Override
	public final Asn1Encodable decode(Asn1Tag tag, InputStream input) throws IOException, Asn1Exception {
		// The factory returns the decoded elements as an envelope, which Extensions keeps as its
		// sequence.
		SecureEnvelope elements = (SecureEnvelope) factory.decode(tag, input);
		return new Extensions(elements);
	}

}
