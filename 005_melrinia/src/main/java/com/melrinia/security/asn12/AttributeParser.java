/*
 * Decodes an Attribute from a structure that holds an object identifier followed by a SET OF
 * arbitrary values.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

final class AttributeParser extends AbstractTypedParser {

	public AttributeParser() {
		decoders.addElement(ASN1ObjectIdentifier.TEMPLATE);
		// The values are decoded as ASN1Any, and Attribute.decode relies on this when it casts the
		// first value.
		decoders.addElement(new ASN1Set.OF_Template(ASN1Any.TEMPLATE));
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException 
	{
		ASN1Sequence envelope = decodeFields(tag, in);
		ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) envelope.elementAt(0);
		// Element 1 is the set itself, passed unchanged to Attribute.
		ASN1Set values = (ASN1Set) envelope.elementAt(1);
		return new Attribute(oid, values);
	}

}
