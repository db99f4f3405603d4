/*
 * Pairs an algorithm object identifier with optional parameters and converts the pair to and from
 * its sequence encoding. The identifier can be given as an ASN1ObjectIdentifier or as a dotted
 * string, and it is null-checked on construction and in setAlgorithm. Parameters may be set later
 * or left unset. getInstance decodes bytes through TEMPLATE and maps InvalidBERException to
 * PKIXException. The template's decode builds the object in two steps: the constructor with the
 * identifier, then setParameters.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("serial")
/**
 * Класс AlgorithmIdentifier.
 *
 * <dir>
 *   <dt>AlgorithmIdentifier ::= SEQUENCE {</dt>
 *   <dd>algorithm             OBJECT IDENTIFIER,</dd>
 *   <dd>parameters            ANY DEFINED BY algorithm OPTIONAL }</dd>
 * </dir>
 */
public class AlgorithmIdentifier extends AbstractASN1Sequence {

	private ASN1ObjectIdentifier algorithm;
	private ASN1Value parameters;

	public AlgorithmIdentifier(ASN1ObjectIdentifier oid) {
		super(AlgorithmIdentifier.class);
		debug("oid = " + oid);
		
		PKIXUtils.verifyNotNull(oid);
		this.algorithm = oid;
	}

	/**
	 * Конструктор.
	 *
	 * @param algorithm - т.е. OID
	 */
	public AlgorithmIdentifier(String algorithm) {
		super(AlgorithmIdentifier.class);
		debug("algorithm = " + algorithm);
		
		PKIXUtils.verifyNotNull(algorithm);
		// The string is parsed into an ASN1ObjectIdentifier here, and getOID later returns the
		// toString of this parsed object.
		this.algorithm = new ASN1ObjectIdentifier(algorithm);
	}


	public void setAlgorithm(ASN1ObjectIdentifier oid) {
		debug("oid = " + oid);
		
		PKIXUtils.verifyNotNull(oid);
		this.algorithm = oid;
	}

	public ASN1ObjectIdentifier getAlgorithm() {
		return algorithm;
	}

	public String getOID() {
		return algorithm.toString();
	}

	/**
	 * Parameters get no null check, because the field is optional and encode adds it through
	 * addOptionalElement.
	 */
	public void setParameters(ASN1Value parameters) {
		debug("parameters = " + parameters);
		
		this.parameters = parameters;
	}
	
	public ASN1Value getParameters() {
		return parameters;
	}



	/**
	 * Возвращает экземпляр класса AlgorithmIdentifier из значения, закодированного
	 * в DER-формате. В случае неверного формата кодирования возникает исключение,
	 * охватывающее InvalidBERException.
	 *
	 * @param encoded - значение в DER-формате
	 * @return
	 * @throws PKIXException
	 */
	public static AlgorithmIdentifier getInstance(byte[] encoded)
			throws PKIXException {

		try {
			return (AlgorithmIdentifier) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	@Override
	public void encode(ASN1Tag expTag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(algorithm);
		// Index order must match the template: the identifier at 0 and the optional parameters at
		// 1.
		seq.addOptionalElement(parameters);
		seq.encode(expTag, os);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AlgorithmIdentifier [");
		sb.append("oid=").append(algorithm);
		sb.append(", parameters=").append(parameters);
		sb.append("]");
		return sb.toString();
	}


	public static final ASN1Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateSequence {
		public Template() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE); //algorithm OID
			// Parameters are read as ANY, so whatever element follows the identifier is kept
			// without type-specific decoding; the slot is marked optional in the sequence
			// template.
			seqt.addOptionalElement(ASN1Any.TEMPLATE); // parameters
		}

		@Override
		public final ASN1Value decode(ASN1Tag expTag, InputStream is)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = getSequence(expTag, is);

			ASN1ObjectIdentifier algorithm = (ASN1ObjectIdentifier) seq.elementAt(0);
			// Index 1 is the optional parameters slot, and it is passed to setParameters as read.
			ASN1Value parameters = seq.elementAt(1);

			AlgorithmIdentifier val = new AlgorithmIdentifier(algorithm);
			val.setParameters(parameters);
			return val;
		}
	}
}
