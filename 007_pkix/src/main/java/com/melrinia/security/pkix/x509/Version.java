package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.InvalidBERException;

/**
 * Possible certificate versions 
 */
public enum Version {
	/**
	 * The first number is the human-readable version and the second is the value encoded in ASN.1.
	 * For example, v3 is encoded as 2.
	 */
	v1(1, 0), v2(2, 1), v3(3, 2); 

	// keep integer version number.
	private int versionNumber;
	// number for ASN.1 encoding/decoding process
	private int intValue;

	private Version(int versionNumber, int intValue) {
		this.versionNumber = versionNumber;
		this.intValue = intValue;
	}

	/**
	 * @return version in ASN.1 form
	 */
	public final ASN1Integer getASNValue() {
		// A new ASN1Integer is built on every call.
		return new ASN1Integer(intValue);
	}

	/**
	 * @return version as in ASN.1 defined form intValue (i.e. v1 == 0)
	 */
	public final int getIntValue() {
		return intValue;
	}

	/**
	 * @return version as decimal (i.e. v1 == 1)
	 */
	public final int getIntNumber() {
		return versionNumber;
	}

	/**
	 * Decodes the ASN.1 form of version.
	 * @param i - received intValue(0) for decoding
	 * @return readable form
	 */
	public static Version fromASNInt(ASN1Integer i) throws InvalidBERException {
		// Only the encoded values 0, 1 and 2 are accepted. Any other value is treated as a decode
		// error.
		switch (i.intValue()) {
		case 0: return v1;
		case 1: return v2;
		case 2: return v3;
		default: throw new InvalidBERException("Unrecognized version number");
		}
	}

	/**
	 * Get version from number.
	 * @param num number to parse
	 * @return corresponding version
	 */
	public static Version fromVersionNumber(int num) {
		// Accepts the human-readable numbers 1 to 3. Any other number throws
		// IllegalArgumentException rather than InvalidBERException.
		for (Version v : Version.values()) {
			if (v.versionNumber == num) return v;
		}
		throw new IllegalArgumentException("Unsupported version number");
	}

}
