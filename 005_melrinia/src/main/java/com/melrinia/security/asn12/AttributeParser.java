package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.Sequence;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn1.SetFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Field order must match Attribute.writeWithTag: oid first, then the set of values.
 */
final class AttributeParser extends AbstractTypedParser {

	public AttributeParser() {
		decoders.add(ObjectIdentifier.PARSER);
		decoders.add(new SetFactory(Asn1Any.PARSER));
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception 
	{
		SecureEnvelope envelope = decodeFields(tag, in);
		// Element indexes follow the order the decoders were added.
		ObjectIdentifier oid = (ObjectIdentifier) envelope.getElement(0);
		Sequence values = (Sequence) envelope.getElement(1);
		return new Attribute(oid, values);
	}

}
