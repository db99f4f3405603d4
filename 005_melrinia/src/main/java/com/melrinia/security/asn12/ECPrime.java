package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Prime-curve parameters p, q and a, all non-null; dke is optional and set separately.
 */
public class ECPrime extends PrimitiveEncodable {

	private Asn1Primitive prime;
	private Asn1Primitive order;
	private Asn1Primitive coefficientA;
	private DataBlock dke;
	
	public ECPrime(Asn1Primitive p, Asn1Primitive q, Asn1Primitive a) {
		super(ECPrime.class);
		debug("p = " + p + ", q = " + q + ", a = " + a);
		CryptoUtils.checkNotNull(p, q, a);
		this.prime = p;
		this.order = q;
		this.coefficientA = a;
	}
	
	/**
	 * dke may be null; writeWithTag passes it to addLast.
	 */
	public final void setDke(DataBlock dke) {
		debug("dke = " + dke);
		this.dke = dke;
	}

	public final Asn1Primitive getPrime() {
		return prime;
	}
	public final Asn1Primitive getOrder() {
		return order;
	}
	public final Asn1Primitive getCoefficientA() {
		return coefficientA;
	}
	public final DataBlock getDke() {
		return dke;
	}

	public static final Asn1Codec PARSER = new ECPrimeParser();

	/**
	 * p, q and a are written in this order inside an inner structure, followed by dke;
	 * ECPrimeParser depends on this layout.
	 */
	@Override
	public final void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		SecureEnvelope sequence = new SecureEnvelope();
		// p, q and a are nested in an inner sequence
		SecureEnvelope params = new SecureEnvelope();
		params.add(prime);
		params.add(order);
		params.add(coefficientA);
		sequence.add(params);
		sequence.addLast(dke);
		sequence.writeWithTag(tag, out);
	}

	/**
	 * The label names DSTU4145Params, not ECPrime.
	 */
	@Override
	public String toString() {
		return "DSTU4145Params [p=" + prime + ", q=" + order + ", a=" + coefficientA + 
				", dke=" + dke + "]";
	}

}
