package com.melrinia.security.asn1;

/**
 * The class of an ASN.1 tag; the value is the two high bits of the identifier octet.
 */
public enum ASN1TagClass
{
	UNIVERSAL(0x00),
	APPLICATION(0x40),
	CONTEXT_SPECIFIC(0x80),
	PRIVATE(0xC0);

	private final int bits;

	private ASN1TagClass(int bits)
	{
		this.bits = bits;
	}

	public int getBits()
	{
		return bits;
	}

	public static ASN1TagClass fromBits(int octet)
	{
		// Only the two high bits count, so any octet maps to a class; 0xC0 falls to the default.
		switch (octet & 0xC0)
		{
		case 0x00:
			return UNIVERSAL;
		case 0x40:
			return APPLICATION;
		case 0x80:
			return CONTEXT_SPECIFIC;
		default:
			return PRIVATE;
		}
	}
}
