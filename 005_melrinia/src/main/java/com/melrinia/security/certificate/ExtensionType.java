package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Boolean;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one Extension SEQUENCE into a CertExtension.
 */
final class ExtensionType extends AbstractTypedParser {

	public ExtensionType() {
		decoders.add(ObjectIdentifier.TEMPLATE);
		// The boolean field is registered with a false value. decode calls getValue() on index 1
		// without a null check, so an omitted critical flag must come back as false.
		decoders.put(Asn1Boolean.DECODER, new Asn1Boolean(false));
		decoders.add(DataBlock.TEMPLATE);
	}

	@Override
	public final Asn1Encodable decode(Asn1Tag tag, InputStream input) throws IOException, Asn1Exception {
		SecureEnvelope envelope = decodeFields(tag, input);
		// Indexes 0 to 2 follow the order the decoders were registered in.
		ObjectIdentifier extnId = (ObjectIdentifier) envelope.get(0);
		Asn1Boolean critical = (Asn1Boolean) envelope.get(1);
		DataBlock extnValue = (DataBlock) envelope.get(2);
		return new CertExtension(extnId, critical.getValue(), extnValue);
	}

}
