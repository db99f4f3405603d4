/*
 * Holds a SEQUENCE of two required integers, x0 and c, followed by an optional integer d. encode
 * and the nested template keep that same order. Encoding builds a fresh ASN1Sequence on each call.
 * Decoding reads the elements by position and hands them to the public constructor, so decoded and
 * hand-built instances pass through the same null checks.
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

public class GOST34310ValidationParms extends AbstractASN1Sequence {

	private final ASN1Integer x0;
	private final ASN1Integer d;
	private final ASN1Integer c;
	
	public static final ASN1Template TEMPLATE = new ValidationParmsTemplate();
	
	/**
	 * Arguments come in the order x0, c, d, which is the wire order rather than the field
	 * declaration order. Only x0 and c are null-checked, so d may be null.
	 */
	public GOST34310ValidationParms(ASN1Integer x0, ASN1Integer c, ASN1Integer d) {
		super(GOST34310ValidationParms.class);		
		debug("x0 = " + x0 + ", c = " + c + ", d = " + d);
		
		PKIXUtils.verifyNotNull(x0, c);
		
		this.x0 = x0;		
		this.c = c;
		this.d = d;	
	}
	
	public ASN1Integer getX0() {
		return x0;
	}

	public ASN1Integer getC() {
		return c;
	}	
	
	public ASN1Integer getD() {
		return d;
	}
	
	public static GOST34310ValidationParms getInstance(byte[] der) throws PKIXException {
		try {
			return (GOST34310ValidationParms)ASN1Util.decode(TEMPLATE, der);
		} catch(InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(x0);
		seq.addElement(c);
		// d goes last as an optional element, mirroring the optional third slot registered in the
		// template's constructor.
		seq.addOptionalElement(d);
		seq.encode(tag, os);
	}	
	
	private static final class ValidationParmsTemplate extends AbstractTemplateSequence {

		public ValidationParmsTemplate() {
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addOptionalElement(ASN1Integer.TEMPLATE);
		}
		
		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws InvalidBERException, IOException {
			ASN1Sequence oseq = getSequence(tag, is);
			ASN1Integer x0 = (ASN1Integer)oseq.elementAt(0);
			ASN1Integer c = (ASN1Integer)oseq.elementAt(1);
			// Index 2 is the optional slot that the template's constructor added third. Whatever
			// it yields is passed on as d.
			ASN1Integer d = (ASN1Integer)oseq.elementAt(2);
			return new GOST34310ValidationParms(x0, c, d);		
		}				
	}
}
