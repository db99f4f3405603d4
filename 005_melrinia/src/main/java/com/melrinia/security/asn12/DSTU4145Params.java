package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.CryptoException;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds curve parameters as a tagged choice plus an octet string and encodes them as a two-element
 * structure with ecParams first. The static parse turns raw bytes into an instance through
 * DSTU4145ParamsParser and reports malformed input as a CryptoException.
 */
public class DSTU4145Params extends PrimitiveEncodable {

	private final Asn1Tagged ecParams;
	private final ASN1OctetString dke;

	public DSTU4145Params(Asn1Tagged ecparams, ASN1OctetString dke) {
		super(DSTU4145Params.class);
		debug("ecparams = " + ecparams + ", dke = " + dke);
		// Only the curve parameters are required; dke is stored without a check.
		CryptoUtils.checkNotNull(ecparams);
		this.ecParams = ecparams;
		this.dke = dke;
	}

	public final Asn1Tagged getEcParams() {
		return ecParams;
	}
	public final ASN1OctetString getDke() {
		return dke;
	}

	public static final ASN1Template PARSER = new DSTU4145ParamsParser();

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence sequence = new ASN1Sequence();
		sequence.addElement(ecParams);
		sequence.addElement(dke);
		sequence.encode(tag, out);
	}

	public static DSTU4145Params parse(byte[] params) throws CryptoException {
		try {
			// The cast holds because PARSER builds a DSTU4145Params when decoding succeeds.
			return (DSTU4145Params) Asn1Util.decodeBytes(PARSER, params);
		} catch (InvalidBERException ex) {
			// Malformed BER is rethrown with code 2, the same code Attribute.decode uses.
			throw new CryptoException(2, ex);
		}
	}

	@Override
	public String toString() {
		return "DSTU4145Params [ecparams=" + ecParams + ", dke=" + dke + "]";
	}

}
