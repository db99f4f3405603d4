package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.PrimitiveEncodable;

import java.io.IOException;
import java.io.OutputStream;

/**
 * otherName choice: a type OID plus an arbitrary value.
 */
public class OtherName extends PrimitiveEncodable {

	private final ObjectIdentifier typeId;
	private final Asn1Any value;

	/**
	 * Neither argument is null-checked, so a null only fails when encodeTo runs.
	 */
	public OtherName(ObjectIdentifier typeId, Asn1Any value) {
		super(OtherName.class);
		debug("typeID = " + typeId + ", value = " + value);
		this.typeId = typeId;
		this.value = value;
	}

	public final ObjectIdentifier getTypeId() {
		return typeId;
	}

	public final Asn1Any getValue() {
		return value;
	}

	@Override
	public final void encodeTo(Asn1Tag tag, OutputStream output) throws IOException {
		SecureEnvelope seq = new SecureEnvelope();
		seq.add(typeId);
		// The value goes under context tag [0], mirroring the tagged field that OtherNameType
		// reads. Changing the tag breaks the round trip.
		seq.put(Asn1Tag.of(0), value);
		seq.encodeTo(tag, output);
	}

	@Override
	public String toString() {
		return "OtherName [typeId=" + typeId + ", value=" + value + "]";
	}

	public static final Asn1Codec TEMPLATE = new OtherNameType();

}
