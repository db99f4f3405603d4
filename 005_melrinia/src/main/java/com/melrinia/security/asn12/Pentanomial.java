package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds three required integers k, j and l and encodes them as a three-element structure in that
 * order, which is the layout PentanomialParser reads back.
 */
public class Pentanomial extends PrimitiveEncodable {

	private final ASN1Integer k;
	private final ASN1Integer j;
	private final ASN1Integer l;

	public Pentanomial(ASN1Integer k, ASN1Integer j, ASN1Integer l) {
		super(Pentanomial.class);
		debug("k = " + k + ", j = " + j + ", l = " + l);
		// All three integers must be non-null.
		CryptoUtils.checkNotNull(k, j, l);
		this.k = k;
		this.j = j;
		this.l = l;
	}

	public final ASN1Integer getK() {
		return k;
	}
	public final ASN1Integer getJ() {
		return j;
	}
	public final ASN1Integer getL() {
		return l;
	}
	
	public static final ASN1Template PARSER = new PentanomialParser();

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence sequence = new ASN1Sequence();
		// The element order k, j, l matches indexes 0, 1 and 2 in PentanomialParser.
		sequence.addElement(k);
		sequence.addElement(j);
		sequence.addElement(l);
		sequence.encode(TAG, out);
	}

	@Override
	public String toString() {
		return "Pentanomial [k=" + k + ", j=" + j + ", l=" + l + "]";
	}

}
