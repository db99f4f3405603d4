package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.pki.exception.DecodeException;
import com.melrinia.security.asn12.AbstractSequence;

/**
 * SEQUENCE OF GeneralName. Instances come only from the decoder, because the constructor is
 * package-private.
 */
public class GeneralNames extends AbstractSequence {

	GeneralNames(SecureEnvelope envelope) {
		super(envelope, GeneralNames.class);
	}

	@Override
	public String toString() {
		return "GeneralNames [sequence=" + elements + "]";
	}

	/**
	 * Decodes DER bytes. An Asn1Exception is rethrown as DecodeException with code 2.
	 */
	public static GeneralNames fromBytes(byte[] data) throws DecodeException {
		try {
			return (GeneralNames) Asn1Util.decodeBytes(TEMPLATE, data);
		} catch (Asn1Exception e) {
			throw new DecodeException(2, e);
		}
	}

	public static final Asn1Codec TEMPLATE = new GeneralNamesType();

}
