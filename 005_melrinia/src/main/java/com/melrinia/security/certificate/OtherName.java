/*
 * Holds an otherName value, made of a type object identifier and an arbitrary ASN.1 value that
 * stays undecoded, and encodes it as a two-element SEQUENCE. OtherNameType builds instances of it
 * when decoding.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.PrimitiveEncodable;

import java.io.IOException;
import java.io.OutputStream;

public class OtherName extends PrimitiveEncodable {

	private final ASN1ObjectIdentifier typeId;
	private final ASN1Any value;

	public OtherName(ASN1ObjectIdentifier typeId, ASN1Any value) {
		super(OtherName.class);
		debug("typeID = " + typeId + ", value = " + value);
		this.typeId = typeId;
		this.value = value;
	}

	public final ASN1ObjectIdentifier getTypeId() {
		return typeId;
	}

	public final ASN1Any getValue() {
		return value;
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream output) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(typeId);
		// The value goes into the sequence under context tag 0, the tag that OtherNameType expects
		// on the element's wrapper when decoding.
		seq.addElement(ASN1Tag.get(0), value);
		// The caller's tag applies to the outer SEQUENCE, so the tag GeneralName passes for its
		// otherName choice replaces the SEQUENCE tag.
		seq.encode(tag, output);
	}

	@Override
	public String toString() {
		return "OtherName [typeId=" + typeId + ", value=" + value + "]";
	}

	public static final ASN1Template TEMPLATE = new OtherNameType();

}
