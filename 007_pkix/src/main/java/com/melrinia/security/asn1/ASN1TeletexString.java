/*
 * Gives the shared character-string base the universal tag 20 and the ISO 8859-1 charset. The
 * template builds values through the String constructor.
 */
package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 TeletexString (T61String), written with the ISO 8859-1 octets of its characters.
 */
public class ASN1TeletexString extends AbstractASN1CharacterString
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 20);

	/**
	 * ISO 8859-1 maps each character from 0 to 255 to one octet of the same value; for example,
	 * 'é' becomes 0xE9.
	 */
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	public static final ASN1Template TEMPLATE = new Template(TAG, CHARSET, ASN1TeletexString::new);

	public ASN1TeletexString(String value) throws CharConversionException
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
