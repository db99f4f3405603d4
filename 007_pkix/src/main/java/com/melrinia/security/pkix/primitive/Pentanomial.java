/*
 * Represents a pentanomial as an ASN.1 SEQUENCE of three mandatory integers k, j and l, all
 * null-checked at construction and final afterwards. encode writes them in k, j, l order, and the
 * private template reads the same three positions back into a new instance, so the order must stay
 * in step between the two. getInstance is the entry point for DER bytes and reports decoding
 * failures as PKIXException.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Integer;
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
 * Pentanomial given by the values k, j and l.
 * 
 */
public class Pentanomial extends AbstractASN1Sequence {

	private final ASN1Integer k;	
	private final ASN1Integer j;	
	private final ASN1Integer l;
	
	public static final ASN1Template TEMPLATE = new PentanomialTemplate();
	
	public Pentanomial(ASN1Integer k, ASN1Integer j, ASN1Integer l) {
		super(Pentanomial.class);
		debug("k = " + k + ", j = " + j +", l = " + l);
		// All three terms are required, so no partial pentanomial can be built, not even by the
		// decoder, which goes through this constructor.
		PKIXUtils.verifyNotNull(k, j, l);
		this.k = k;				
		this.j = j;		
		this.l = l;		
	}
	
	public ASN1Integer getK() {
		return k;
	}
	
	public ASN1Integer getJ() {
		return j;
	}
	
	public ASN1Integer getL() {
		return l;
	}
	
	public static Pentanomial getInstance(byte[] der) throws PKIXException {
		try {
			return (Pentanomial)ASN1Util.decode(TEMPLATE, der);
		} catch(InvalidBERException e) {
			// Only BER decoding errors are rewrapped, using the INCORRECT_DECODING_ASN1 code.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(k);
		seq.addElement(j);	
		seq.addElement(l);	
		seq.encode(TAG, os);
	}

	@Override
	public String toString() {
		return "Pentanomial [k=" + k + ", j=" + j
				+ ", l=" + l + "]";
	}	
	
	private static final class PentanomialTemplate extends AbstractTemplateSequence {

		public PentanomialTemplate() {
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(ASN1Integer.TEMPLATE);
		}
		
		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			// Positions 0, 1 and 2 map to k, j and l. For example, a decoded sequence 15, 10, 5
			// gives k=15, j=10, l=5.
			ASN1Sequence oseq = getSequence(tag, is);
			ASN1Integer k = (ASN1Integer)oseq.elementAt(0);			
			ASN1Integer j = (ASN1Integer)oseq.elementAt(1);
			ASN1Integer l = (ASN1Integer)oseq.elementAt(2);
			
			return new Pentanomial(k, j, l);
		}		
	}
}
