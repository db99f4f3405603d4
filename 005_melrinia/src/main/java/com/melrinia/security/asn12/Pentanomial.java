package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Three non-null primitives k, j, l, encoded in that order.
 */
public class Pentanomial extends PrimitiveEncodable {

	private final Asn1Primitive k;
	private final Asn1Primitive j;
	private final Asn1Primitive l;

	public Pentanomial(Asn1Primitive k, Asn1Primitive j, Asn1Primitive l) {
		super(Pentanomial.class);
		debug("k = " + k + ", j = " + j + ", l = " + l);
		CryptoUtils.checkNotNull(k, j, l);
		this.k = k;
		this.j = j;
		this.l = l;
	}

	public final Asn1Primitive getK() {
		return k;
	}
	public final Asn1Primitive getJ() {
		return j;
	}
	public final Asn1Primitive getL() {
		return l;
	}
	
	public static final Asn1Codec PARSER = new PentanomialParser();

	/**
	 * The caller's tag is ignored and TAG is always used, so implicit tagging has no effect here.
	 */
	@Override
	public final void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		SecureEnvelope sequence = new SecureEnvelope();
		sequence.add(k);
		sequence.add(j);
		sequence.add(l);
		sequence.writeWithTag(TAG, out);
	}

	@Override
	public String toString() {
		return "Pentanomial [k=" + k + ", j=" + j + ", l=" + l + "]";
	}

}
