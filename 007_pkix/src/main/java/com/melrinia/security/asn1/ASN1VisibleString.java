/*
 * Represents a VisibleString, universal tag 26, in US-ASCII, limited to the characters isAllowed
 * accepts.
 */
package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 VisibleString: the printing characters of ASCII and the space.
 */
public class ASN1VisibleString extends AbstractASN1CharacterString
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 26);

	private static final Charset CHARSET = StandardCharsets.US_ASCII;

	public static final ASN1Template TEMPLATE = new Template(TAG, CHARSET, ASN1VisibleString::new);

	public ASN1VisibleString(String value) throws CharConversionException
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

	/**
	 * Accepts 0x20 through 0x7E: space and '~' pass, while tab 0x09 and DEL 0x7F fail. Decoded
	 * text goes through the same check, so a disallowed octet becomes an InvalidBERException.
	 */
	@Override
	protected boolean isAllowed(char c)
	{
		return c >= 0x20 && c < 0x7F;
	}
}
