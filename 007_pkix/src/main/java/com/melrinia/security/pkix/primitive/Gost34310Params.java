package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GOST 34.310 parameters structure:
 * <ul>
 * <li>p - prime parameter
 * <li>q - prime parameter
 * <li>a - parameter 'a'
 * <li>dke - optional DKE value
 * </ul>
 * The p, q and a values are encoded as an inner sequence.
 */
public class Gost34310Params extends AbstractASN1Sequence {

	/**
	 * Integer value: prime p
	 */
	private ASN1Integer p;

	/**
	 * Integer value: prime q
	 */
	private ASN1Integer q;

	/**
	 * Integer value: 'a' parameter
	 */
	private ASN1Integer a;		

	/**
	 * OctetString value: DKE
	 */
	private ASN1OctetString dke;

	public static final ASN1Template TEMPLATE = new ParamsTemplate();

	/**
	 * Creates the parameters structure without DKE.
	 * 
	 * @param p
	 *            {@link ASN1Integer} prime 'p' parameter
	 * @param q
	 *            {@link ASN1Integer} prime 'q' parameter
	 * @param a
	 *            {@link ASN1Integer} 'a' parameter
	 */
	public Gost34310Params(ASN1Integer p, ASN1Integer q, ASN1Integer a) {
		super(Gost34310Params.class);
		debug("p = " + p + ", q = " + q 
				+ ", a = " + a);

		// dke is not part of the constructor; it starts null and is set only through setDke.
		PKIXUtils.verifyNotNull(p, q, a);

		this.p = p;
		this.q = q;
		this.a = a;
	}

	/**
	 * Returns prime 'p' parameter
	 */
	public ASN1Integer getP() {
		return p;
	}

	/**
	 * Sets prime 'p' parameter
	 * 
	 * @param p
	 *            {@link ASN1Integer}
	 */
	public void setP(ASN1Integer p) {
		debug("p = " + p);

		// Unlike the constructor, no null check is made here, while encode adds p, q and a
		// unconditionally.
		this.p = p;
	}

	/**
	 * Returns prime 'q' parameter
	 */
	public ASN1Integer getQ() {
		return q;
	}

	/**
	 * Sets prime 'q' parameter
	 * 
	 * @param q
	 *            {@link ASN1Integer}
	 */
	public void setQ(ASN1Integer q) {
		debug("q = " + q);

		this.q = q;
	}

	/**
	 * Returns 'a' parameter
	 */
	public ASN1Integer getA() {
		return a;
	}

	/**
	 * Sets 'a' parameter
	 * 
	 * @param a
	 *            {@link ASN1Integer}
	 */
	public void setA(ASN1Integer a) {
		debug("a = " + a);

		this.a = a;
	}

	/**
	 * Sets DKE value
	 * 
	 * @param dke
	 *            {@link ASN1OctetString}
	 */
	public void setDke(ASN1OctetString dke) {
		debug("dke = " + dke);

		this.dke = dke;
	}

	/**
	 * Returns DKE value
	 */
	public ASN1OctetString getDke() {
		return dke;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		// p, q and a go into their own inner sequence, which becomes the first element of the
		// outer one; decode reads them back from outer index 0.
		ASN1Sequence curve = new ASN1Sequence();

		curve.addElement(p);
		curve.addElement(q);
		curve.addElement(a);

		seq.addElement(curve);
		// dke is optional, so the outer sequence may hold only the inner sequence.
		seq.addOptionalElement(dke);

		seq.encode(tag, os);
	}
	
	public static Gost34310Params getInstance(byte[] der) throws PKIXException {
		try {
			return (Gost34310Params)ASN1Util.decode(TEMPLATE, der);
		} catch(InvalidBERException ex) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
		}		
	}
	
	@Override
	public String toString() {
		return "DSTU4145Params [p=" + p + ", q=" + q	
				+ ", a=" + a + ", dke=" + dke + "]";
	}
	
	/**
	 * Internal class that represents decoder for {@link Gost34310Params}.
	 * 
	 */
	private static final class ParamsTemplate extends AbstractTemplateSequence {

		public ParamsTemplate() {
			// The nested sequence template makes the decoder return p, q and a as a single
			// ASN1Sequence at outer index 0, so its element order must stay p, q, a.
			ASN1Sequence.Template curve = ASN1Sequence.getSequenceTemplate();
			curve.addElement(ASN1Integer.TEMPLATE);
			curve.addElement(ASN1Integer.TEMPLATE);
			curve.addElement(ASN1Integer.TEMPLATE);

			// inner sequence of p, q and a
			seqt.addElement(curve);
			// OctetString value: DKE
			seqt.addOptionalElement(ASN1OctetString.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag, is);
			ASN1Sequence curve = (ASN1Sequence) seq.elementAt(0);
			ASN1Integer p = (ASN1Integer) curve.elementAt(0);
			ASN1Integer q = (ASN1Integer) curve.elementAt(1);
			ASN1Integer a = (ASN1Integer) curve.elementAt(2);
			// Index 1 is the optional DKE octet string; the dke field has no non-null requirement.
			ASN1OctetString dke = (ASN1OctetString) seq.elementAt(1);
			Gost34310Params params = new Gost34310Params(p, q, a);
			params.setDke(dke);
			return params;
		}
	}
}
