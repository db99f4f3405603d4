package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1TaggedObject;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes otherName as a two-field SEQUENCE.
 */
final class OtherNameType extends AbstractTypedParser {

	public OtherNameType() {
		decoders.add(ObjectIdentifier.TEMPLATE);
		// The second field is the value wrapped in context tag [0].
		decoders.add(Asn1TaggedObject.of(Asn1Tag.of(0), Asn1Any.TEMPLATE));
	}

	@Override
	public final Asn1Encodable decode(Asn1Tag tag, InputStream input) throws IOException, Asn1Exception {
		SecureEnvelope envelope = decodeFields(tag, input);
		ObjectIdentifier typeId = (ObjectIdentifier) envelope.get(0);
		Asn1TaggedObject tagged = (Asn1TaggedObject) envelope.get(1);
		// Removes the [0] wrapper, so OtherName stores only the inner value and encodeTo adds the
		// tag back.
		Asn1Any value = (Asn1Any) tagged.getValue();
		return new OtherName(typeId, value);
	}

}
