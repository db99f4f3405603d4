package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds a degree integer and a tagged choice value and writes them, in that order, as a
 * two-element structure that BinaryFieldParser reads back.
 */
public class BinaryField extends PrimitiveEncodable {

	private ASN1Integer degree;
	private Asn1Tagged choice;

	public BinaryField(ASN1Integer degree, Asn1Tagged choice) {
		super(BinaryField.class);
		debug("m = " + degree + ", choi\u0441e = " + choice);
		// Only the degree is checked here; the choice is stored without a check.
		CryptoUtils.checkNotNull(degree);
		this.degree = degree;
		this.choice = choice;
	}

	public final Asn1Tagged getChoice() {
		return choice;
	}
	public final ASN1Integer getDegree() {
		return degree;
	}
	
	public static final ASN1Template PARSER = new BinaryFieldParser();

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence sequence = new ASN1Sequence();
		// The order, degree then choice, must match BinaryFieldParser, which reads element 0 as
		// the integer and element 1 as the choice.
		sequence.addElement(degree); 
		sequence.addElement(choice);
		sequence.encode(tag, out);
	}

	@Override
	public String toString() {
		return "BinaryField [m=" + degree + ", choi\u0441e=" + choice + "]";
	}

	
}
