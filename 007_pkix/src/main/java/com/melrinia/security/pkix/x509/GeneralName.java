/*
 * Models the X.509 GeneralName CHOICE, where a GeneralNameType selects the context tag [0] to [8]
 * and value holds the underlying ASN.1 value. GeneralNameTemplate decodes by trying the nine
 * tagged alternatives, maps the tag number back to a type and unwraps the explicit wrapper of a
 * directory name. encode puts that wrapper back, so the stored value of a DIRECTORY_NAME is the
 * Name itself. toString and parseIPAdress convert IP address octets to and from dotted text.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.exception.ValidateException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Средство представления и сообщения идентифицирующих данных.
 */
public class GeneralName extends AbstractASN1Choice {

	public GeneralName(GeneralNameType type, ASN1Value name) {
		super(GeneralName.class, name);
		debug("type = " + type + ", name = " + name);
		this.type = type;
	}

	public GeneralNameType getType() {
		return type;
	}

	@Override
	public ASN1Tag getTag() {
		return type.getTag();
	}

	public static GeneralName getInstance(byte[] encoded) throws PKIXException {
		try {
			return (GeneralName) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException ex) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
		}
	}

	@Override
	public void encode(OutputStream stream) throws IOException {

		// Особый случай: Directory Name кодируется с явным тегом.
		if (type == GeneralNameType.DIRECTORY_NAME) {
			// Name is itself a CHOICE and cannot be tagged implicitly, so [4] wraps it explicitly;
			// every other type is written with an implicit tag below.
			new ASN1Explicit(getTag(), value).encode(stream);
			return;
		}

		value.encode(getTag(), stream);
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream stream) throws IOException {
		// The passed tag is ignored because a CHOICE alternative always carries its own tag.
		encode(stream);
	}

	@Override
	public String toString() {

		// Особый случай. IP Address в форматах IPv4 и IPv6.
		if (type == GeneralNameType.IP_ADDRESS) {
			byte[] octets = ((ASN1OctetString) value).toByteArray();
			StringBuilder res = new StringBuilder();
			// адрес с маской (name constraints) - две части, просто адрес - одна
			int parts = (octets.length == 8 || octets.length == 32) ? 2 : 1;
			for (int i = 0; i < parts; i ++) {
				for (int j = 0; j < octets.length / parts; j ++)
					res.append(((int) octets[j + i * octets.length / parts] & 0xFF) + ".");
				if (octets.length > 0)
					res.deleteCharAt(res.length() - 1);
				res.append('/');
			}
			// Drops the '/' appended after the last part; for empty octets this leaves an empty
			// string.
			res.deleteCharAt(res.length() - 1);
			return res.toString();
		}

		return "GeneralName [type=" + type + ", name=" + value + "]";
	}

	public static GeneralName parseIPAdress(String encoded)
			throws ValidateException {
		encoded = encoded.replace('/', '.');
		String[] octets = encoded.split("\\.");
		if (octets.length != 4 * 2 && octets.length != 16 * 2)
			throw new ValidateException("Illegal address length");

		byte[] bytes = new byte[octets.length];
		for (int i = 0; i < octets.length; i ++)
			bytes[i] = (byte) (int) Integer.valueOf(octets[i]);

		ASN1OctetString octs = new ASN1OctetString(bytes);
		return new GeneralName(GeneralNameType.IP_ADDRESS, octs);
	}



	public static final class GeneralNameTemplate
			extends AbstractTemplateChoice {

		public GeneralNameTemplate() {
			choicet.addElement(ASN1Tag.get(0), OtherName.TEMPLATE);
			choicet.addElement(ASN1Tag.get(1), ASN1IA5String.TEMPLATE);
			choicet.addElement(ASN1Tag.get(2), ASN1IA5String.TEMPLATE);
			choicet.addElement(ASN1Tag.get(3), ASN1Any.TEMPLATE);
			choicet.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(4),
					Name.TEMPLATE));
			choicet.addElement(ASN1Tag.get(5), ASN1Any.TEMPLATE);
			choicet.addElement(ASN1Tag.get(6), ASN1IA5String.TEMPLATE);
			choicet.addElement(ASN1Tag.get(7), ASN1OctetString.TEMPLATE);
			choicet.addElement(ASN1Tag.get(8), ASN1ObjectIdentifier.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(InputStream stream)
				throws InvalidBERException, IOException {
			// The alternatives are registered under tag numbers 0 to 8, and getByTag maps the
			// decoded tag back by number alone.
			ASN1Choice inner = (ASN1Choice) choicet.decode(stream);
			GeneralNameType type = GeneralNameType.getByTag(inner.getTag());
			ASN1Value value;
			if (type == GeneralNameType.DIRECTORY_NAME)
				value = ((ASN1Explicit) inner.getValue()).getContent();
			else value = inner.getValue();

			return new GeneralName(type, value);
		}

	}



	/**
	 * Set once in the constructor, this type drives getTag and the special cases in encode and
	 * toString.
	 */
	private final GeneralNameType type;



	public static final GeneralNameTemplate TEMPLATE
			= new GeneralNameTemplate();

}
