package com.melrinia.security.pkix.x500;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("serial")
/**
 * AttributeTypeAndValue ::= SEQUENCE {
 *    type         AttributeType,
 *    value        AttributeValue }
 *
 * AttributeType ::= OBJECT IDENTIFIER
 *
 * AttributeValue ::= ANY -- DEFINED BY AttributeType
 *
 * DirectoryString ::= CHOICE {
 *       teletexString           TeletexString (SIZE (1..MAX)),
 *       printableString         PrintableString (SIZE (1..MAX)),
 *       universalString         UniversalString (SIZE (1..MAX)),
 *       utf8String              UTF8String (SIZE (1..MAX)),
 *       bmpString               BMPString (SIZE (1..MAX)) }
 */
public class AttributeTypeAndValue extends AbstractASN1Sequence {
	private final ASN1ObjectIdentifier oid;
	private ASN1Any anyValue;

	/**
	 * Any value that is not already an ASN1Any is encoded and decoded back as ASN1Any, so encode()
	 * always writes the stored bytes and getValue() always returns an ASN1Any.
	 */
	public AttributeTypeAndValue(ASN1ObjectIdentifier type, ASN1Value value) {
		super(AttributeTypeAndValue.class);
		debug("oid = " + type + ", value = " + value);
		
		this.oid = type;
		
		if (value instanceof ASN1Any)
			this.anyValue = (ASN1Any) value;
		else {
			// Round trip: the value's own encoding becomes the raw element, keeping its original
			// tag and contents.
			byte[] encoded = ASN1Util.encode(value);
			try {
				// A decode failure here only reaches Assert.notReached, so anyValue can be left
				// null if that call returns.
				anyValue = (ASN1Any) ASN1Util.decode(ASN1Any.TEMPLATE, encoded);
			}
			catch (InvalidBERException e) {
				// надо ли это здесь обрабатывать? это что, потом сюрпризом вылезет
				Assert.notReached("InvalidBERException while decoding as ASN1Any");
			}
		}
	}

	public ASN1ObjectIdentifier getOID() {
		return oid;
	}

	public ASN1Any getValue() {
		return anyValue;
	}

	/**
	 * Field order must match the template: the OID first, then the value.
	 */
	@Override
	public void encode(ASN1Tag expTag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(oid);
		seq.addElement(anyValue);
		seq.encode(expTag, os);
	}

	/**
	 * Возвращает экземпляр класса AttributeTypeAndValue по значению, закодированному
	 * в DER-формате. В случае неверного формата кодирования возникает исключение,
	 * охватывающее InvalidBERException.
	 *
	 *
	 * @param encoded - байтовое представление в DER-формате
	 * @return
	 * @throws PKIXException
	 */
	public static AttributeTypeAndValue getInstance(byte[] encoded)
			throws PKIXException {

		try {
			// A malformed encoding surfaces as PKIXException with code 2 that wraps the
			// InvalidBERException.
			return (AttributeTypeAndValue) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AttributeTypeAndValue [");
		sb.append("oid=").append(oid);
		sb.append(", value=").append(anyValue);
		sb.append("]");
		return sb.toString();
	}

	public static final Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateSequence {
		public Template() {
			// The value is read as ASN1Any whatever the OID says; interpreting it is left to the
			// caller.
			seqt.addElement(new ASN1ObjectIdentifier.Template()); // type OID
			seqt.addElement(new ASN1Any.Template()); // value
		}

		@Override
		public final ASN1Value decode(ASN1Tag expTag, InputStream is)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = getSequence(expTag, is);
			// Only a debug check; the two elementAt calls below still assume exactly two elements.
			Assert.debugAssert(seq.size() == 2);

			ASN1ObjectIdentifier type = (ASN1ObjectIdentifier) seq.elementAt(0);
			ASN1Value value = seq.elementAt(1);
			return new AttributeTypeAndValue(type, value);
		}
	}
}
