package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pair of degree and choice; degree must be non-null while choice is not checked.
 */
public class BinaryField extends PrimitiveEncodable {

	private Asn1Primitive degree;
	private Asn1Tagged choice;

	public BinaryField(Asn1Primitive degree, Asn1Tagged choice) {
		super(BinaryField.class);
		// The name in the text here contains a non-Latin character; keep it as is when searching
		// logs.
		debug("m = " + degree + ", choi\u0441e = " + choice);
		CryptoUtils.checkNotNull(degree);
		this.degree = degree;
		this.choice = choice;
	}

	public final Asn1Tagged getChoice() {
		return choice;
	}
	public final Asn1Primitive getDegree() {
		return degree;
	}
	
	public static final Asn1Codec PARSER = new BinaryFieldParser();

	/**
	 * Field order must stay degree then choice to match BinaryFieldParser.
	 */
	@Override
	public final void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		SecureEnvelope sequence = new SecureEnvelope();
		sequence.add(degree); 
		sequence.add(choice);
		sequence.writeWithTag(tag, out);
	}

	@Override
	public String toString() {
		return "BinaryField [m=" + degree + ", choi\u0441e=" + choice + "]";
	}

	
}
