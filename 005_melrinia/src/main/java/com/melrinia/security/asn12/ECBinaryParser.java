/*
 * Decodes ECBinary from six positional fields: a version under explicit tag [0] with default 0, a
 * BinaryField, integer a, octet string b, integer order and octet string base point.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

final class ECBinaryParser extends AbstractTypedParser {

	public ECBinaryParser() {
		// When the [0] field is absent, this default (an explicit wrapper around 0) fills element
		// 0, which matches ECBinary.encode leaving out version 0.
		ASN1Explicit defaultValue = new ASN1Explicit(ASN1Tag.get(0L), new ASN1Integer(0L));
		decoders.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0L), ASN1Integer.TEMPLATE), defaultValue);
		decoders.addElement(BinaryField.PARSER);
		decoders.addElement(ASN1Integer.TEMPLATE);
		decoders.addElement(ASN1OctetString.TEMPLATE);
		decoders.addElement(ASN1Integer.TEMPLATE);
		decoders.addElement(ASN1OctetString.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException 
	{
		ASN1Sequence envelope = decodeFields(tag, in);
		// Element 0 always holds a ASN1Explicit, either decoded or the default, so the unwrap is
		// valid.
		ASN1Integer version = (ASN1Integer) ((ASN1Explicit) envelope.elementAt(0)).getContent();
		BinaryField polynomial = (BinaryField) envelope.elementAt(1);
		ASN1Integer coefficientA = (ASN1Integer) envelope.elementAt(2);
		ASN1OctetString coefficientB = (ASN1OctetString) envelope.elementAt(3);
		ASN1Integer order = (ASN1Integer) envelope.elementAt(4);
		ASN1OctetString basePoint = (ASN1OctetString) envelope.elementAt(5);
		// Indexes 1 to 5 follow the order of the addElement calls in the constructor; reordering
		// either side breaks the casts.
		return new ECBinary(version, polynomial, coefficientA, coefficientB, 
				order, basePoint);
	}
	
}
