/*
 * Models a two-field ASN.1 SEQUENCE holding an object identifier and an optional value of any
 * type, and converts it to and from its encoding. getInstance hands the bytes to ASN1Util.decode
 * together with the static TEMPLATE. The template's decode reads the sequence and builds an
 * instance from its elements. encode writes the same two fields back in the same order. The
 * identifier is checked with PKIXUtils.verifyNotNull in both the constructor and its setter, while
 * the attribute value may stay null.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OtherKeyAttribute extends AbstractASN1Sequence {

	/**
	 * Describes the layout expected when decoding. The order of the elements added here must match
	 * the order in which encode writes them.
	 */
	private static final class OtherKeyAttributeTemplate extends
			AbstractASN1Sequence.AbstractTemplateSequence {

		public OtherKeyAttributeTemplate() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			seqt.addOptionalElement(ASN1Any.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws InvalidBERException, IOException {
			try {
				ASN1Sequence seq = getSequence(tag, is);
				Assert.debugAssert(seq.size() == 2);
				ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq
						.elementAt(0);
				OtherKeyAttribute ret = new OtherKeyAttribute(oid);
				// The second element goes in through the setter because the constructor takes only
				// the identifier.
				ret.setKeyAttr(seq.elementAt(1));
				return ret;
			} catch (InvalidBERException e) {
				// Records this type's name on the exception and then rethrows the same exception
				// object.
				e.append("OtherKeyAttribute()");
				throw e;
			}
		}
	}

	private ASN1ObjectIdentifier keyAttrId;
	private ASN1Value keyAttr;

	public static final ASN1Template TEMPLATE;

	static {
		TEMPLATE = new OtherKeyAttributeTemplate();
	}

	public OtherKeyAttribute(ASN1ObjectIdentifier id) {
		super(OtherKeyAttribute.class);
		PKIXUtils.verifyNotNull(id);
		this.keyAttrId = id;
	}

	public void setKeyAttrId(ASN1ObjectIdentifier keyAttrId) {
		PKIXUtils.verifyNotNull(keyAttrId);
		this.keyAttrId = keyAttrId;
	}

	public void setKeyAttr(ASN1Value keyAttr) {
		this.keyAttr = keyAttr;
	}

	public ASN1ObjectIdentifier getKeyAttrId() {
		return keyAttrId;
	}

	public ASN1Value getKeyAttr() {
		return keyAttr;
	}

	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(keyAttrId);
		// Added as optional, which matches the optional second element registered in the template.
		seq.addOptionalElement(keyAttr);
		seq.encode(tag, os);
	}

	public static OtherKeyAttribute getInstance(byte[] encoding)
			throws PKIXException {
		try {
			return (OtherKeyAttribute) ASN1Util.decode(TEMPLATE, encoding);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
}
