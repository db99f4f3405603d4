package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn1.TaggedValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * The first decoder has a default, so a missing tag-0 version decodes as 0 and element 0 is always
 * present.
 */
final class ECBinaryParser extends AbstractTypedParser {

	public ECBinaryParser() {
		TaggedValue defaultValue = new TaggedValue(Asn1Tag.of(0L), new Asn1Primitive(0L));
		decoders.add(TaggedValue.of(Asn1Tag.of(0L), Asn1Primitive.PARSER), defaultValue);
		decoders.add(BinaryField.PARSER);
		decoders.add(Asn1Primitive.PARSER);
		decoders.add(DataBlock.PARSER);
		decoders.add(Asn1Primitive.PARSER);
		decoders.add(DataBlock.PARSER);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception 
	{
		SecureEnvelope envelope = decodeFields(tag, in);
		// Element 0 always holds a TaggedValue, either decoded or the default, so the unwrap is
		// valid.
		Asn1Primitive version = (Asn1Primitive) ((TaggedValue) envelope.getElement(0)).getValue();
		// Later indexes assume the version slot is always filled, keeping positions 1 to 5 fixed.
		BinaryField polynomial = (BinaryField) envelope.getElement(1);
		Asn1Primitive coefficientA = (Asn1Primitive) envelope.getElement(2);
		DataBlock coefficientB = (DataBlock) envelope.getElement(3);
		Asn1Primitive order = (Asn1Primitive) envelope.getElement(4);
		DataBlock basePoint = (DataBlock) envelope.getElement(5);
		return new ECBinary(version, polynomial, coefficientA, coefficientB, 
				order, basePoint);
	}
	
}
