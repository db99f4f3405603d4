/*
 * Pairs an attribute type identifier with a value stored as ANY, and can build that value from a
 * plain string as an encoded directory string. asString reverses this. It decodes the stored ANY
 * as a DirectoryString and prefixes it with the NameAttribute for the type when one is known, or
 * otherwise with the dotted identifier. Encoding writes the type and then the value as a sequence.
 * TEMPLATE's decode reads them back by position and passes them to the ASN1Value constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1PrintableString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.x500.DirectoryString;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("serial")
/**
 * <dir>
 *    <dt>AttributeTypeAndValue ::= SEQUENCE {</dt>
 *    <dd>type         AttributeType,</dd>
 *    <dd>value        AnyValue</dd>
 *    <dt>}</dt>
 *
 *    <dt>AttributeType ::= OBJECT IDENTIFIER</dt>
 *
 *    <dt>AnyValue ::= ANY DEFINED BY AttributeType</dt>
 * </dir>
 */
public class AttrValueAssertion extends AbstractASN1Sequence {

	private ASN1ObjectIdentifier type;
	private ASN1Any value;

	public AttrValueAssertion(ASN1ObjectIdentifier type, ASN1Value value) {
		super(AttrValueAssertion.class);
		this.type = type;

		// A value that is already ANY is kept as is; any other value is encoded and reparsed so
		// that the field holds an ASN1Any.
		if (value instanceof ASN1Any) {
			this.value = (ASN1Any) value;
		} else {
			byte[] encoded = ASN1Util.encode(value);
			try {
				this.value = ASN1Any.getInstance(encoded);
			} catch (InvalidBERException e) {
				e.printStackTrace();
			}
		}
	}

	public AttrValueAssertion(ASN1ObjectIdentifier type, String str)
			throws CharConversionException, InvalidBERException {

		super(AttrValueAssertion.class);
		this.type = type;

		// Country and serial-number types always get PrintableString, whose constructor throws
		// CharConversionException for text it rejects. Every other type goes through
		// DirectoryString(String), which picks the first string type that accepts the text,
		// starting with UTF8String.
		DirectoryString strASN1;

		// ASN1PrintableString используется для стран и серийных номеров
		if (type.equals(NameAttribute.C.getOID())
				|| type.equals(NameAttribute.SERIALNUMBER.getOID()))
			strASN1 = new DirectoryString(new ASN1PrintableString(str));
		else
			strASN1 = new DirectoryString(str);

		// The directory string is encoded and reparsed as ANY, so the stored value has the same
		// form as one given to the other constructor.
		byte[] encoded = ASN1Util.encode(strASN1);
		value = ASN1Any.getInstance(encoded);
	}

	public void setType(ASN1ObjectIdentifier type) {
		this.type = type;
	}

	public void setValue(ASN1Any value) {
		this.value = value;
	}

	public ASN1ObjectIdentifier getType() {
		return type;
	}

	public ASN1Any getValue() {
		return value;
	}

	public String asString() throws InvalidBERException {
		String strOID = type.toString();

		// The stored ANY is decoded with the DirectoryString template, so this works only for
		// values that hold one of its five string types.
		DirectoryString str = (DirectoryString)
				value.decodeWith(DirectoryString.TEMPLATE);
		String strValue = str.toString();

		// A type known to NameAttribute gives the label na, so a country value "RU" yields na
		// followed by " = RU". For an unknown type getByOID returns null and the dotted identifier
		// is used as the label.
		NameAttribute na = NameAttribute.getByOID(strOID);
		if(na != null) {
			return na + " = " + strValue;
		}
		return strOID + " = " + strValue;
	}

	@Override
	public void encode(ASN1Tag expTag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(type);
		// Type comes first and value second, matching the order of the template that decode reads
		// by index.
		seq.addElement(value);
		seq.encode(expTag, os);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AttrValueAssertion [");
		sb.append("type=").append(type);
		sb.append(", value=").append(value);
		sb.append("]");
		return sb.toString();
	}


	public static final ASN1Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateSequence {
		public Template() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE); // type
			seqt.addElement(ASN1Any.TEMPLATE); // аттрибут
		}

		@Override
		public final ASN1Value decode(ASN1Tag expTag, InputStream is)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = getSequence(expTag, is);

			ASN1ObjectIdentifier type = (ASN1ObjectIdentifier) seq.elementAt(0);
			ASN1Value value = seq.elementAt(1);

			return new AttrValueAssertion(type, value);
		}
	}
}
