/*
 * Wraps a character string as a directory-string choice. It is built either from a Java string, by
 * trying string types in turn, or from an already typed ASN.1 string value that is checked against
 * the five allowed types. The wrapped value supplies the tag, the encoding and the text, so a
 * DirectoryString encodes exactly as its inner string would. Decoding goes through TEMPLATE, where
 * the choice template picks the alternative by tag and the inner string is then rewrapped through
 * the checking constructor.
 */
package com.melrinia.security.pkix.x500;

import com.melrinia.security.asn1.ASN1BMPString;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1PrintableString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TeletexString;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1UTF8String;
import com.melrinia.security.asn1.ASN1UniversalString;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1CharacterString;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("serial")
/**
 * <dir>
 *    <dt>DirectoryString ::= CHOICE {</dt>
 *    <dd>teletexString           TeletexString (SIZE (1..MAX)),</dd>
 *    <dd>printableString         PrintableString (SIZE (1..MAX)),</dd>
 *    <dd>universalString         UniversalString (SIZE (1..MAX)),</dd>
 *    <dd>utf8String              UTF8String (SIZE (1..MAX)),</dd>
 *    <dd>bmpString               BMPString (SIZE (1..MAX))</dd>
 *    <dt>}</dt>
 * </dir>
 */
public class DirectoryString extends AbstractASN1Choice {
	public DirectoryString(String str) throws CharConversionException {
		super(DirectoryString.class, createValue(str));
	}

	/**
	 * UTF8String is tried first, so any string it accepts ends up as UTF8String. PrintableString,
	 * then TeletexString, then UniversalString are tried only when the earlier constructor throws
	 * CharConversionException, and a failure of the last one propagates to the caller. BMPString
	 * is never produced here.
	 */
	private static ASN1Value createValue(String str)
			throws CharConversionException {

		AbstractASN1CharacterString retval;

		try {
			retval = new ASN1UTF8String(str);
		}
		catch (CharConversionException e1) {
			try {
				retval = new ASN1PrintableString(str);
			}
			catch (CharConversionException e2) {
				try {
					retval = new ASN1TeletexString(str);
				}
				catch (CharConversionException e3) {
					retval = new ASN1UniversalString(str);
				}
			}
		}
		
		return retval;
	}

	/**
	 * The type check runs after the superclass constructor has stored the value; a value of any
	 * type outside the five string classes gets IllegalArgumentException.
	 */
	public DirectoryString(ASN1Value value) {
		super(DirectoryString.class, value);
		
		// проверка правильности значения
		if (!(value instanceof ASN1PrintableString) &&
			!(value instanceof ASN1BMPString) &&
			!(value instanceof ASN1UTF8String) &&
			!(value instanceof ASN1TeletexString)&&
			!(value instanceof ASN1UniversalString))
			throw new IllegalArgumentException("DirectoryString must be ASN1TeletexString, "
					+ "ASN1PrintableString, ASN1UniversalString, ASN1UTF8String, "
					+ "or ASN1BMPString");
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public ASN1Tag getTag() {
		return value.getTag();
	}

	@Override
	public void encode(ASN1Tag expTag, OutputStream os) throws IOException {
		value.encode(expTag, os);
	}

	public static final ASN1Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateChoice {
		public Template() {
			choicet.addElement(ASN1PrintableString.TEMPLATE);
			choicet.addElement(ASN1BMPString.TEMPLATE);
			choicet.addElement(ASN1UTF8String.TEMPLATE);
			choicet.addElement(ASN1TeletexString.TEMPLATE);
			choicet.addElement(ASN1UniversalString.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(InputStream is)
				throws IOException, InvalidBERException {

			// choicet.decode reads one element and reports the alternative that matched. Its value
			// is cast to the common string base class and rewrapped, which repeats the
			// allowed-type check.
			ASN1Choice choice = (ASN1Choice) choicet.decode(is);
			AbstractASN1CharacterString val = (AbstractASN1CharacterString) choice.getValue();
			return new DirectoryString(val);
		}
	}
}
