/*
 * Decodes one extension SEQUENCE into a CertExtension, reading an object identifier, an optional
 * BOOLEAN and an OCTET STRING in that order.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

final class ExtensionType extends AbstractTypedParser {

	public ExtensionType() {
		decoders.addElement(ASN1ObjectIdentifier.TEMPLATE);
		// Registers false as the value for the BOOLEAN slot when the field is absent from the
		// encoding, so an extension without it decodes as non-critical.
		decoders.addElement(ASN1Boolean.TEMPLATE, new ASN1Boolean(false));
		decoders.addElement(ASN1OctetString.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream input) throws IOException, InvalidBERException {
		ASN1Sequence envelope = decodeFields(tag, input);
		// Element positions follow the order in which the decoders were registered in the
		// constructor: 0 is the OID, 1 is the flag, 2 is the value.
		ASN1ObjectIdentifier extnId = (ASN1ObjectIdentifier) envelope.elementAt(0);
		ASN1Boolean critical = (ASN1Boolean) envelope.elementAt(1);
		ASN1OctetString extnValue = (ASN1OctetString) envelope.elementAt(2);
		return new CertExtension(extnId, critical.getValue(), extnValue);
	}

}
