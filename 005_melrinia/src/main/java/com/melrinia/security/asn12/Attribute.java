package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Any;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.ObjectIdentifier;
import com.melrinia.security.asn1.Sequence;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.core.error.CryptoException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pair of an object identifier and its values, encoded as a two-field structure.
 */
public class Attribute extends PrimitiveEncodable {

	private final ObjectIdentifier oid;
	private final Sequence values;

	public Attribute(ObjectIdentifier oid, Sequence values) {
		super(Attribute.class);
		debug("type = " + oid + ", values = " + values);
		this.oid = oid;
		this.values = values;
	}

	public final ObjectIdentifier getOid() {
		return oid;
	}
	public final Sequence getValues() {
		return values;
	}

	/**
	 * Decodes first attribute value with specified parser
	 * @param template parser for the value
	 * @throws CryptoException if the value cannot be decoded
	 */
	public final Asn1Encodable decode(Asn1Codec template) throws CryptoException {
		debug("template = " + template);
		try {
			// The cast requires values to hold Asn1Any elements, as AttributeParser produces them.
			Asn1Any value = (Asn1Any) values.getElement(0);
			return value.decode(template);
		} catch (Asn1Exception ex) {
			throw new CryptoException(2, ex);
		}
	}
	
	public static final Asn1Codec PARSER = new AttributeParser();

	@Override
	public final void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		// attribute is a 2-element sequence: oid and values
		SecureEnvelope sequence = new SecureEnvelope();
		sequence.add(oid);
		sequence.add(values);
		sequence.writeWithTag(tag, out);
	}

	@Override
	public String toString() {
		return "Attribute [oid=" + oid + ", values="
				+ values + "]";
	}

}
