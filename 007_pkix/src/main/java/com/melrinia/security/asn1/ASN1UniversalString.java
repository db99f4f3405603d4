/*
 * Represents a UniversalString, universal tag 28, written as UTF-32BE so each character takes four
 * octets; "A" becomes 00 00 00 41.
 */
package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 UniversalString: four octets per character (big-endian).
 */
public class ASN1UniversalString extends AbstractASN1CharacterString
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 28);

	private static final Charset CHARSET = Charset.forName("UTF-32BE");

	public static final ASN1Template TEMPLATE = new Template(TAG, CHARSET, ASN1UniversalString::new);

	/**
	 * The base checks UTF-16 units one by one and allows all, so a surrogate pair passes and
	 * encodes as one four-octet code point, while an unpaired surrogate fails in the encoder.
	 */
	public ASN1UniversalString(String value) throws CharConversionException
	{
		super(value);
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	@Override
	protected Charset getCharset()
	{
		return CHARSET;
	}
}
