/*
 * Maps OCSP response status names to the integer codes carried in an ASN.1 ENUMERATED, in both
 * directions.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Enumerated;

public enum ResponseStatus {
	SUCCESSFUL(0),
	MALFORMED_REQUEST(1),
	INTERNAL_ERROR(2),
	TRY_LATER(3),
	SIG_REQUIRED(5),
	UNAUTHORIZED(6);
	
	
	ResponseStatus(int code) {
		this.code = code;
	}

	public final ASN1Enumerated getEnum(){
		return new ASN1Enumerated(code);
	}
	
	/**
	 * Linear search over the constants. A code with no constant, such as 4, raises
	 * IllegalArgumentException.
	 */
	public static ResponseStatus fromEnum(ASN1Enumerated en){
		for(ResponseStatus value: ResponseStatus.values()){
			if(value.code == en.intValue()){
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown code "+en.intValue());
	}
	
	private int code;
}
