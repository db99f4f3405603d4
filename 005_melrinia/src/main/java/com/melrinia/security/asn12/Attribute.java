package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.CryptoException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pair of an object identifier and its values, encoded as a two-field structure.
 */
public class Attribute extends PrimitiveEncodable {

	private final ASN1ObjectIdentifier oid;
	private final ASN1Set values;

	public Attribute(ASN1ObjectIdentifier oid, ASN1Set values) {
		super(Attribute.class);
		debug("type = " + oid + ", values = " + values);
		this.oid = oid;
		this.values = values;
	}

	public final ASN1ObjectIdentifier getOid() {
		return oid;
	}
	public final ASN1Set getValues() {
		return values;
	}

	/**
	 * Decodes first attribute value with specified parser
	 * @param template parser for the value
	 * @throws CryptoException if the value cannot be decoded
	 */
	public final ASN1Value decode(ASN1Template template) throws CryptoException {
		debug("template = " + template);
		try {
			// The cast requires values to hold ASN1Any elements, as AttributeParser produces them.
			ASN1Any value = (ASN1Any) values.elementAt(0);
			return value.decodeWith(template);
		} catch (InvalidBERException ex) {
			throw new CryptoException(2, ex);
		}
	}
	
	public static final ASN1Template PARSER = new AttributeParser();

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		// attribute is a 2-element sequence: oid and values
		ASN1Sequence sequence = new ASN1Sequence();
		sequence.addElement(oid);
		sequence.addElement(values);
		sequence.encode(tag, out);
	}

	@Override
	public String toString() {
		return "Attribute [oid=" + oid + ", values="
				+ values + "]";
	}

}
