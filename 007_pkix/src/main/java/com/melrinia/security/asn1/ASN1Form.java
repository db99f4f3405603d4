package com.melrinia.security.asn1;

/**
 * The form of an encoding: primitive contents or constructed (nested encodings); bit 0x20 of the
 * identifier octet.
 */
public enum ASN1Form
{
	PRIMITIVE,
	CONSTRUCTED;

	/**
	 * Combined with the class bits and the tag number in the first identifier octet.
	 */
	public int getBits()
	{
		return this == CONSTRUCTED ? 0x20 : 0x00;
	}
}
