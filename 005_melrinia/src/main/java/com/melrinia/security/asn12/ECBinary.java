package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds binary-field curve parameters: an optional version, a BinaryField, coefficients a and b,
 * the order and the base point. encode writes them in the field order that ECBinaryParser reads,
 * and it leaves out a version of zero so that the parser's default of 0 applies on the way back.
 */
public class ECBinary extends PrimitiveEncodable {

	private final ASN1Integer version;
	private final BinaryField polynomial;
	private final ASN1Integer coefficientA;
	private final ASN1OctetString coefficientB;
	private final ASN1Integer order;
	private final ASN1OctetString basePoint;

	public ECBinary(BinaryField polynomial, ASN1Integer coefficientA, 
			ASN1OctetString coefficientB, ASN1Integer order, ASN1OctetString basePoint)
	{
		// The shorter form has no version; it passes null, which the main constructor turns into
		// 0.
		this(null, polynomial, coefficientA, coefficientB, order, basePoint);
	}
	
	public ECBinary(ASN1Integer version, BinaryField polynomial, ASN1Integer coefficientA, 
			ASN1OctetString coefficientB, ASN1Integer order, ASN1OctetString basePoint)
	{
		super(ECBinary.class);
		debug("version = " + version + ", f = " + polynomial + ", a = " + coefficientA 
				+ ", b = " + coefficientB + ", n = " + order + ", bp = " + basePoint);
		// Every field except version must be non-null; a missing version is replaced instead of
		// rejected.
		CryptoUtils.checkNotNull(polynomial, coefficientA, coefficientB, order, basePoint);
		// Setting 0 here keeps version non-null for encode and toString.
		this.version = version == null ? new ASN1Integer(0L) : version;
		this.polynomial = polynomial;
		this.coefficientA = coefficientA;
		this.coefficientB = coefficientB;
		this.order = order;
		this.basePoint = basePoint;
	}

	public final BinaryField getPolynomial() {
		return polynomial;
	}
	public final ASN1Integer getCoefficientA() {
		return coefficientA;
	}
	public final ASN1OctetString getCoefficientB() {
		return coefficientB;
	}
	public final ASN1Integer getOrder() {
		return order;
	}
	public final ASN1OctetString getBasePoint() {
		return basePoint;
	}

	public static final ASN1Template PARSER = new ECBinaryParser();

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence sequence = new ASN1Sequence();
		// Version 0 is left out. For example, version 0 gives five elements starting with the
		// polynomial, and version 1 gives six, led by the version wrapped in explicit tag [0].
		if (version != null && version.intValue() != 0) {
			sequence.addElement(new ASN1Explicit(ASN1Tag.get(0L), version));
		} 
		sequence.addElement(polynomial);
		sequence.addElement(coefficientA);
		sequence.addElement(coefficientB);
		sequence.addElement(order);
		sequence.addElement(basePoint);
		sequence.encode(tag, out);
	}

	@Override
	public String toString() {
		return "ECBinary [version=" + version + ", f=" + polynomial + ", a="
				+ coefficientA + ", b=" + coefficientB + ", n=" + order + ", bp="
				+ basePoint + "]";
	}

}
