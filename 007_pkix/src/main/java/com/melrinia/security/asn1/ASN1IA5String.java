/*
 * Gives the shared character-string base the universal tag 22, the US-ASCII charset and an
 * ASCII-only character test.
 */
package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 IA5String: the 128 characters of ASCII.
 */
public class ASN1IA5String extends AbstractASN1CharacterString
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 22);

	private static final Charset CHARSET = StandardCharsets.US_ASCII;

	public static final ASN1Template TEMPLATE = new Template(TAG, CHARSET, ASN1IA5String::new);

	public ASN1IA5String(String value) throws CharConversionException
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
		// Accepts code points 0 to 127 only; for example, 'é' (0xE9) fails this test.
		return c < 0x80;
	}
}
