/*
 * Gives the shared time base the universal tag 24 and four-digit years. TEMPLATE builds values
 * through the Date constructor, and getInstance decodes a complete encoding with that template.
 */
package com.melrinia.security.asn1;

import java.util.Date;

/**
 * An ASN.1 GeneralizedTime (YYYYMMDDhhmmss[.fff]Z).
 */
public class ASN1GeneralizedTime extends AbstractASN1TimeBase
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 24);

	public static final ASN1Template TEMPLATE = new Template(TAG, 4, ASN1GeneralizedTime::new);

	public ASN1GeneralizedTime(Date date)
	{
		super(date);
	}

	/**
	 * Reads a value from its encoding.
	 */
	public static ASN1GeneralizedTime getInstance(byte[] encoded) throws InvalidBERException
	{
		// ASN1Util.decode returns an ASN1Value, hence the cast.
		return (ASN1GeneralizedTime) ASN1Util.decode(TEMPLATE, encoded);
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	@Override
	protected int getYearDigits()
	{
		return 4;
	}
}
