package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractSequenceParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Name decoded as a SEQUENCE of RDNs.
 */
final class X500NameType extends AbstractSequenceParser {

	public X500NameType() {
		super(RDN.decoder);
	}

	@Override
	public final Asn1Encodable decode(Asn1Tag tag, InputStream input) throws IOException, Asn1Exception {
		// The decoded RDN envelope becomes the name's elements.
		SecureEnvelope elements = (SecureEnvelope) factory.decode(tag, input);
		return new X500Name(elements);
	}

}
