/*
 * Holds an ordered list of OtherCertID entries for the CompleteCertificateRefs SEQUENCE OF.
 * Callers start from the empty public constructor and add entries through the inherited sequence
 * methods. getInstance decodes bytes through the nested template, which applies the OtherCertID
 * template to each element and wraps the result through the package-private constructor.
 */
package com.melrinia.security.pkix.ess;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of the CompleteCertificateRefs ASN.1 type.
 *
 * <pre>
 * 	CompleteCertificateRefs ::= 
 * 	    SEQUENCE OF OtherCertID
 * </pre> 
 */
public class CompleteCertificateRefs extends AbstractGenericASN1Sequence<OtherCertID> {

	public static final ASN1Template TEMPLATE = new CompleteCertificateRefsTemplate();

	/**
	 * Starts with no entries. Unlike SigPolicyQualifierInfos, no removal is blocked here, so the
	 * list may be empty.
	 */
	public CompleteCertificateRefs() {
		super(CompleteCertificateRefs.class);
	}
	
	CompleteCertificateRefs(ASN1Sequence seq) {
		super(seq, CompleteCertificateRefs.class);
	}
	
	/**
	 * BER decoding failures are rethrown as a PKIXException with the INCORRECT_DECODING_ASN1 code,
	 * with the original exception as the cause.
	 */
	public static CompleteCertificateRefs getInstance(byte[] code) throws PKIXException {
		try {
			return (CompleteCertificateRefs)ASN1Util.decode(TEMPLATE, code);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	private static final class CompleteCertificateRefsTemplate extends AbstractGenericTemplate {

		public CompleteCertificateRefsTemplate() {
			super(OtherCertID.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			return new CompleteCertificateRefs((ASN1Sequence)seqt.decode(tag, in));
		}
	}
	
}
