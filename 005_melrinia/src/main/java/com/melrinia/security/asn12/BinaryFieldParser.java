package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Second field accepts either a plain primitive or a Pentanomial, tried as alternatives of a
 * choice.
 */
final class BinaryFieldParser extends AbstractTypedParser {

	public BinaryFieldParser() {
		decoders.add(Asn1Primitive.PARSER);
		Asn1Choice poly = new Asn1Choice();
		poly.addAlternative(Asn1Primitive.PARSER);
		poly.addAlternative(Pentanomial.PARSER);
		decoders.addLast(poly);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception 
	{
		SecureEnvelope envelope = decodeFields(tag, in);
		Asn1Primitive m = (Asn1Primitive) envelope.getElement(0);
		Asn1Tagged choice = (Asn1Tagged) envelope.getElement(1);
		return new BinaryField(m, choice);
	}

}
