/*
 * Represents a UTF8String, universal tag 12, whose contents octets are the UTF-8 bytes of its
 * text; TEMPLATE reads either form and builds the value through the constructor.
 */
package com.melrinia.security.asn1;

import java.io.CharConversionException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 UTF8String.
 */
public class ASN1UTF8String extends AbstractASN1CharacterString
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 12);

	private static final Charset CHARSET = StandardCharsets.UTF_8;

	public static final ASN1Template TEMPLATE = new Template(TAG, CHARSET, ASN1UTF8String::new);

	/**
	 * Every character is allowed, but the base still rejects null and text UTF-8 cannot encode,
	 * such as an unpaired surrogate.
	 */
	public ASN1UTF8String(String value) throws CharConversionException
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
