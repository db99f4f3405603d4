/*
 * Decodes ECPrime from an inner structure of three integers followed by an optional octet string.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

final class ECPrimeParser extends AbstractTypedParser {
	
	public ECPrimeParser() {
		// This inner template matches the nested p, q, a structure that ECPrime.encode writes, and
		// its result comes back as a nested ASN1Sequence.
		ASN1Sequence.Template parameters = new ASN1Sequence.Template();
		parameters.addElement(ASN1Integer.TEMPLATE);
		parameters.addElement(ASN1Integer.TEMPLATE);
		parameters.addElement(ASN1Integer.TEMPLATE);
		decoders.addElement(parameters);
		decoders.addOptionalElement(ASN1OctetString.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException 
	{
		ASN1Sequence envelope = decodeFields(tag, in);
		// Indexes 0, 1 and 2 of the inner sequence are p, q and a, in the order ECPrime writes
		// them.
		ASN1Integer p = (ASN1Integer) ((ASN1Sequence) envelope.elementAt(0)).elementAt(0);
		ASN1Integer q = (ASN1Integer) ((ASN1Sequence) envelope.elementAt(0)).elementAt(1);
		ASN1Integer a = (ASN1Integer) ((ASN1Sequence) envelope.elementAt(0)).elementAt(2);
		ASN1OctetString dke = (ASN1OctetString) envelope.elementAt(1);
		ECPrime decoded = new ECPrime(p, q, a);
		// dke is applied through the setter after construction, because the constructor takes only
		// the integers.
		decoded.setDke(dke);
		return decoded;
	}

}
