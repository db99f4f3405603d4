package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Primitive;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.DataBlock;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn1.TaggedValue;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary curve parameters; a null version becomes 0, and every other field must be non-null.
 */
public class ECBinary extends PrimitiveEncodable {

	private final Asn1Primitive version;
	private final BinaryField polynomial;
	private final Asn1Primitive coefficientA;
	private final DataBlock coefficientB;
	private final Asn1Primitive order;
	private final DataBlock basePoint;

	public ECBinary(BinaryField polynomial, Asn1Primitive coefficientA, 
			DataBlock coefficientB, Asn1Primitive order, DataBlock basePoint)
	{
		this(null, polynomial, coefficientA, coefficientB, order, basePoint);
	}
	
	public ECBinary(Asn1Primitive version, BinaryField polynomial, Asn1Primitive coefficientA, 
			DataBlock coefficientB, Asn1Primitive order, DataBlock basePoint)
	{
		super(ECBinary.class);
		debug("version = " + version + ", f = " + polynomial + ", a = " + coefficientA 
				+ ", b = " + coefficientB + ", n = " + order + ", bp = " + basePoint);
		CryptoUtils.checkNotNull(polynomial, coefficientA, coefficientB, order, basePoint);
		// Defaulting to 0 here lets writeWithTag leave the version out for the common case.
		this.version = version == null ? new Asn1Primitive(0L) : version;
		this.polynomial = polynomial;
		this.coefficientA = coefficientA;
		this.coefficientB = coefficientB;
		this.order = order;
		this.basePoint = basePoint;
	}

	public final BinaryField getPolynomial() {
		return polynomial;
	}
	public final Asn1Primitive getCoefficientA() {
		return coefficientA;
	}
	public final DataBlock getCoefficientB() {
		return coefficientB;
	}
	public final Asn1Primitive getOrder() {
		return order;
	}
	public final DataBlock getBasePoint() {
		return basePoint;
	}

	public static final Asn1Codec PARSER = new ECBinaryParser();

	/**
	 * Version 0 is omitted so the default is not encoded; any other value goes first under context
	 * tag 0. Example: version 0 gives five fields, version 1 gives six.
	 */
	@Override
	public final void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException {
		SecureEnvelope sequence = new SecureEnvelope();
		if (version != null && version.intValue() != 0) {
			sequence.add(new TaggedValue(Asn1Tag.of(0L), version));
		} 
		// The remaining fields must stay in this order to match ECBinaryParser.
		sequence.add(polynomial);
		sequence.add(coefficientA);
		sequence.add(coefficientB);
		sequence.add(order);
		sequence.add(basePoint);
		sequence.writeWithTag(tag, out);
	}

	@Override
	public String toString() {
		return "ECBinary [version=" + version + ", f=" + polynomial + ", a="
				+ coefficientA + ", b=" + coefficientB + ", n=" + order + ", bp="
				+ basePoint + "]";
	}

}
