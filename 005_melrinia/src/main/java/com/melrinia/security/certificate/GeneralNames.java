/*
 * Holds a decoded SEQUENCE of GeneralName values. Instances come from GeneralNamesType, either
 * while a larger structure is decoded or through fromBytes.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.core.exception.DecodingException;
import com.melrinia.security.asn12.AbstractSequence;

public class GeneralNames extends AbstractSequence {

	GeneralNames(ASN1Sequence envelope) {
		super(envelope, GeneralNames.class);
	}

	@Override
	public String toString() {
		return "GeneralNames [sequence=" + elements + "]";
	}

	/**
	 * Decodes DER bytes. An InvalidBERException is rethrown as DecodingException with code 2.
	 */
	public static GeneralNames fromBytes(byte[] data) throws DecodingException {
		try {
			// Only InvalidBERException is translated here; runtime exceptions from decoding pass
			// through unchanged.
			return (GeneralNames) Asn1Util.decodeBytes(TEMPLATE, data);
		} catch (InvalidBERException e) {
			throw new DecodingException(2, e);
		}
	}

	public static final ASN1Template TEMPLATE = new GeneralNamesType();

}
