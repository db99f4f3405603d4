/*
 * Gives the shared time base the universal tag 23 and two-digit years. TEMPLATE builds values
 * through the Date constructor, and getInstance decodes a complete encoding with that template.
 */
package com.melrinia.security.asn1;

import java.util.Date;

/**
 * An ASN.1 UTCTime (YYMMDDhhmmssZ), years 1950 to 2049.
 */
public class ASN1UTCTime extends AbstractASN1TimeBase
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 23);

	public static final ASN1Template TEMPLATE = new Template(TAG, 2, ASN1UTCTime::new);

	public ASN1UTCTime(Date date)
	{
		super(date);
	}

	/**
	 * Reads a value from its encoding.
	 */
	public static ASN1UTCTime getInstance(byte[] encoded) throws InvalidBERException
	{
		return (ASN1UTCTime) ASN1Util.decode(TEMPLATE, encoded);
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	@Override
	protected int getYearDigits()
	{
		return 2;
	}
}
