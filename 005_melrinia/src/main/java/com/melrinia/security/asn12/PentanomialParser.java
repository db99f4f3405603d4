package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Field order k, j, l must match Pentanomial.writeWithTag.
 */
final class PentanomialParser extends AbstractTypedParser {

	public PentanomialParser() {
		decoders.add(Asn1Primitive.PARSER);
		decoders.add(Asn1Primitive.PARSER);
		decoders.add(Asn1Primitive.PARSER);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception 
	{
		SecureEnvelope envelope = decodeFields(tag, in);
		Asn1Primitive k = (Asn1Primitive) envelope.getElement(0);
		Asn1Primitive j = (Asn1Primitive) envelope.getElement(1);
		Asn1Primitive l = (Asn1Primitive) envelope.getElement(2);
		return new Pentanomial(k, j, l);
	}
	
}
