package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a Pentanomial from a structure of three integers, read in the positions k, j and l.
 */
final class PentanomialParser extends AbstractTypedParser {

	/**
	 * There is one integer template per field, and the order here fixes the indexes that decode
	 * reads.
	 */
	public PentanomialParser() {
		decoders.addElement(ASN1Integer.TEMPLATE);
		decoders.addElement(ASN1Integer.TEMPLATE);
		decoders.addElement(ASN1Integer.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException 
	{
		ASN1Sequence envelope = decodeFields(tag, in);
		ASN1Integer k = (ASN1Integer) envelope.elementAt(0);
		ASN1Integer j = (ASN1Integer) envelope.elementAt(1);
		ASN1Integer l = (ASN1Integer) envelope.elementAt(2);
		return new Pentanomial(k, j, l);
	}
	
}
