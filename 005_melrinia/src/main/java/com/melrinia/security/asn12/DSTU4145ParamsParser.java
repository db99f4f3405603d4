package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * First field is either explicit binary curve parameters or an object identifier; dke comes last.
 */
final class DSTU4145ParamsParser extends AbstractTypedParser {

	public DSTU4145ParamsParser() {
		Asn1Choice ecBinary = new Asn1Choice();
		ecBinary.addAlternative(ECBinary.PARSER);
		ecBinary.addAlternative(ObjectIdentifier.PARSER);
		decoders.add(ecBinary);
		decoders.addLast(DataBlock.PARSER);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception 
	{
		// this local decoder set is built but unused; decoding goes through the inherited one
		CipherParams decoders = new CipherParams();
		Asn1Choice ecBinary = new Asn1Choice();
		ecBinary.addAlternative(ECBinary.PARSER);
		ecBinary.addAlternative(ObjectIdentifier.PARSER);
		decoders.add(ecBinary);
		decoders.addLast(DataBlock.PARSER);

		// Decoding uses the inherited decoders filled in the constructor.
		SecureEnvelope envelope = decodeFields(tag, in);
		// Element 0 is cast to Asn1Tagged, so either choice alternative must yield an Asn1Tagged.
		Asn1Tagged ecParams = (Asn1Tagged) envelope.getElement(0);
		DataBlock dke = (DataBlock) envelope.getElement(1);
		return new DSTU4145Params(ecParams, dke);
	}
	
}
