/*
 * Decodes DSTU4145Params from a structure whose first field is either an ECBinary structure or an
 * object identifier, and whose optional second field is an octet string.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Tagged;
import java.io.IOException;
import java.io.InputStream;

final class DSTU4145ParamsParser extends AbstractTypedParser {

	public DSTU4145ParamsParser() {
		// Both alternatives land in element 0, where decode reads the decoded choice as an
		// Asn1Tagged.
		Asn1Choice ecBinary = new Asn1Choice();
		ecBinary.addAlternative(ECBinary.PARSER);
		ecBinary.addAlternative(ASN1ObjectIdentifier.TEMPLATE);
		decoders.addElement(ecBinary);
		// The field is marked optional in the inherited decoder set, so input that holds only the
		// first field still decodes.
		decoders.addOptionalElement(ASN1OctetString.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException 
	{
		// this local decoder set is built but unused; decoding goes through the inherited one
		ASN1Sequence.Template decoders = new ASN1Sequence.Template();
		Asn1Choice ecBinary = new Asn1Choice();
		ecBinary.addAlternative(ECBinary.PARSER);
		ecBinary.addAlternative(ASN1ObjectIdentifier.TEMPLATE);
		decoders.addElement(ecBinary);
		decoders.addElement(ASN1OctetString.TEMPLATE);

		ASN1Sequence envelope = decodeFields(tag, in);
		// The first field is required, so element 0 is always filled when decoding succeeds.
		Asn1Tagged ecParams = (Asn1Tagged) envelope.elementAt(0);
		ASN1OctetString dke = (ASN1OctetString) envelope.elementAt(1);
		return new DSTU4145Params(ecParams, dke);
	}
	
}
