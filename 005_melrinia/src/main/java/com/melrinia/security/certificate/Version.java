/*
 * Lists the certificate versions and maps each one between its human number and its encoded
 * integer value, which is one less.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.InvalidBERException;
public enum Version {
	/**
	 * The first argument is the number returned by getNumber and the second the encoded value; for
	 * example, v3 is written as 2.
	 */
	v1(1, 0), v2(2, 1), v3(3, 2);

	private int asnValue;

	private int number;

	Version(int value, int asnValue) {
		this.asnValue = asnValue;
		this.number = value;
	}

	public final ASN1Integer toAsnInteger() {
		return new ASN1Integer(asnValue);
	}

	public final int getNumber() {
		return number;
	}

	/**
	 * Maps 0, 1 and 2 back to v1, v2 and v3; any other integer fails decoding with
	 * InvalidBERException.
	 */
	public static Version fromAsnInteger(ASN1Integer value) throws InvalidBERException {
		switch (value.intValue()) {
		case 0:
			return v1;
		case 1:
			return v2;
		case 2:
			return v3;
		default:
			throw new InvalidBERException("Unrecognized version number");
		}
	}
}
