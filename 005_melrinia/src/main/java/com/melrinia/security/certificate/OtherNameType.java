/*
 * Decodes an otherName SEQUENCE, made of an object identifier followed by a value under explicit
 * context tag 0, and builds an OtherName from it.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

final class OtherNameType extends AbstractTypedParser {

	public OtherNameType() {
		decoders.addElement(ASN1ObjectIdentifier.TEMPLATE);
		// The ASN1Any template accepts any content, so the value is not interpreted and only the
		// explicit [0] wrapper around it is matched.
		decoders.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), ASN1Any.TEMPLATE));
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream input) throws IOException, InvalidBERException {
		ASN1Sequence envelope = decodeFields(tag, input);
		ASN1ObjectIdentifier typeId = (ASN1ObjectIdentifier) envelope.elementAt(0);
		ASN1Explicit tagged = (ASN1Explicit) envelope.elementAt(1);
		// Removes the explicit wrapper so that OtherName stores the inner value rather than the
		// tagged layer.
		ASN1Any value = (ASN1Any) tagged.getContent();
		return new OtherName(typeId, value);
	}

}
