/*
 * Parameter kinds, each tied to a fixed numeric code that only code in this package can read
 * through getCode.
 */
package com.melrinia.security.cipher.params;

public enum ParamType {
	USER_PASSWORD(0x0),
	GOST28147_SBOX(0x10),
	TDES(0x20),
	AES(0x30),
	DSTU4145_PARAMS(0x40),
	GOST3410_PARAMS(0x50),
	GOST3410_2012_PARAMS(0xC0),	
	RSA(0x60),
	DSA_PARAMS(0x70),
	ECDSA_PARAMS(0x80),
	HMAC(0xB0);

	private int code;

	private ParamType(int code) {
		this.code = code;
	}

	final int getCode() {
		return code;
	}
}
