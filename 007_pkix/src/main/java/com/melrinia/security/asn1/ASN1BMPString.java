/*
 * Holds BMPString values (tag universal 30) encoded as UTF-16BE. isAllowed rejects surrogate
 * chars, so every char is one 16-bit unit and takes exactly two octets.
 */
package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 BMPString: characters of the Basic Multilingual Plane, two octets each (big-endian).
 */
public class ASN1BMPString extends AbstractASN1CharacterString
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 30);

	private static final Charset CHARSET = StandardCharsets.UTF_16BE;

	/**
	 * Declared after TAG and CHARSET, because static fields initialize in textual order and the
	 * template needs both to be non-null.
	 */
	public static final ASN1Template TEMPLATE = new Template(TAG, CHARSET, ASN1BMPString::new);

	public ASN1BMPString(String value) throws CharConversionException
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

	@Override
	protected boolean isAllowed(char c)
	{
		return !Character.isSurrogate(c);
	}
}
