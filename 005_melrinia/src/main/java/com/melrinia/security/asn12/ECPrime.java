/*
 * Holds prime-field parameters p, q and a, plus an optional dke octet string that is set
 * afterwards through setDke. encode nests p, q and a in an inner structure and puts dke after it,
 * which is the layout ECPrimeParser reads.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ECPrime extends PrimitiveEncodable {

	private ASN1Integer prime;
	private ASN1Integer order;
	private ASN1Integer coefficientA;
	private ASN1OctetString dke;
	
	public ECPrime(ASN1Integer p, ASN1Integer q, ASN1Integer a) {
		super(ECPrime.class);
		debug("p = " + p + ", q = " + q + ", a = " + a);
		// The three integers must be non-null; dke is not part of construction and stays null
		// until setDke is called.
		CryptoUtils.checkNotNull(p, q, a);
		this.prime = p;
		this.order = q;
		this.coefficientA = a;
	}
	
	/**
	 * This setter makes the object mutable, so its encoding, and with it equality and hash, change
	 * if dke is set after the object is in use.
	 */
	public final void setDke(ASN1OctetString dke) {
		debug("dke = " + dke);
		this.dke = dke;
	}

	public final ASN1Integer getPrime() {
		return prime;
	}
	public final ASN1Integer getOrder() {
		return order;
	}
	public final ASN1Integer getCoefficientA() {
		return coefficientA;
	}
	public final ASN1OctetString getDke() {
		return dke;
	}

	public static final ASN1Template PARSER = new ECPrimeParser();

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence sequence = new ASN1Sequence();
		// p, q and a are nested in an inner sequence
		ASN1Sequence params = new ASN1Sequence();
		params.addElement(prime);
		params.addElement(order);
		params.addElement(coefficientA);
		sequence.addElement(params);
		// dke goes second, after the nested parameters, matching element 1 in ECPrimeParser.
		sequence.addElement(dke);
		sequence.encode(tag, out);
	}

	@Override
	public String toString() {
		return "DSTU4145Params [p=" + prime + ", q=" + order + ", a=" + coefficientA + 
				", dke=" + dke + "]";
	}

}
