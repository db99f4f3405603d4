/*
 * Decodes a BinaryField from an integer followed by a value that is either a plain integer or a
 * Pentanomial structure.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Tagged;
import java.io.IOException;
import java.io.InputStream;

final class BinaryFieldParser extends AbstractTypedParser {

	public BinaryFieldParser() {
		decoders.addElement(ASN1Integer.TEMPLATE);
		// The second field accepts either alternative, and decode takes whichever one was read as
		// the Asn1Tagged choice.
		Asn1Choice poly = new Asn1Choice();
		poly.addAlternative(ASN1Integer.TEMPLATE);
		poly.addAlternative(Pentanomial.PARSER);
		decoders.addElement(poly);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException 
	{
		ASN1Sequence envelope = decodeFields(tag, in);
		// Element 0 comes from the first integer template.
		ASN1Integer m = (ASN1Integer) envelope.elementAt(0);
		Asn1Tagged choice = (Asn1Tagged) envelope.elementAt(1);
		return new BinaryField(m, choice);
	}

}
