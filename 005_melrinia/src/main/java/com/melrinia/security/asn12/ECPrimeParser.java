package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a nested structure of three primitives, then an optional trailing dke.
 */
final class ECPrimeParser extends AbstractTypedParser {
	
	public ECPrimeParser() {
		CipherParams parameters = SecureEnvelope.createCipherParams();
		parameters.add(Asn1Primitive.PARSER);
		parameters.add(Asn1Primitive.PARSER);
		parameters.add(Asn1Primitive.PARSER);
		decoders.add(parameters);
		decoders.addLast(DataBlock.PARSER);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception 
	{
		SecureEnvelope envelope = decodeFields(tag, in);
		// All three values come from the inner structure at element 0, in the order p, q, a.
		Asn1Primitive p = (Asn1Primitive) ((SecureEnvelope) envelope.getElement(0)).getElement(0);
		Asn1Primitive q = (Asn1Primitive) ((SecureEnvelope) envelope.getElement(0)).getElement(1);
		Asn1Primitive a = (Asn1Primitive) ((SecureEnvelope) envelope.getElement(0)).getElement(2);
		DataBlock dke = (DataBlock) envelope.getElement(1);
		ECPrime decoded = new ECPrime(p, q, a);
		decoded.setDke(dke);
		return decoded;
	}

}
