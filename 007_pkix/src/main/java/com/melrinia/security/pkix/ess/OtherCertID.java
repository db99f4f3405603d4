/*
 * Refers to a certificate by a hash of it and, optionally, by its issuer and serial number. The
 * hash is required and is checked by the constructor, while the issuer serial is set afterwards
 * and may remain null. encode writes the hash and then the issuer serial as an optional element.
 * The template reads the same two positions back and casts each one to its type.
 */
package com.melrinia.security.pkix.ess;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.esf.OtherHashAlgAndValue;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.IssuerSerial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the OtherCertID ASN. 
 *
 * <pre>
 * 	OtherCertID ::= SEQUENCE {
 * 	    otherCertHash     OtherHash,
 * 	    issuerSerial      IssuerSerial OPTIONAL }
 * 
 * OtherHash ::= CHOICE {
 *    sha1Hash  OtherHashValue,          -- This contains a SHA-1 hash,
 *    otherHash OtherHashAlgAndValue }
 * </pre>
 */
public class OtherCertID extends AbstractASN1Sequence {

	/**
	 * Used by getInstance, and by CompleteCertificateRefs to decode each element of its list.
	 */
	public static final ASN1Template TEMPLATE = new OtherCertIDTemplate();
	
	private OtherHashAlgAndValue otherCertHash;
	private IssuerSerial issuerSerial;

	
	public OtherCertID(OtherHashAlgAndValue otherCertHash) {
		super(OtherCertID.class);
		PKIXUtils.verifyNotNull(otherCertHash);
		this.otherCertHash = otherCertHash;
	}
	
	/**
	 * Decoding errors surface as a PKIXException with the INCORRECT_DECODING_ASN1 code, with the
	 * BER exception as the cause.
	 */
	public static OtherCertID getInstance(byte[] code) throws PKIXException {
		try {
			return (OtherCertID)ASN1Util.decode(TEMPLATE, code);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	public OtherHashAlgAndValue getOtherCertHash() {
		return otherCertHash;
	}
	
	public void setOtherCertHash(OtherHashAlgAndValue otherCertHash) {
		this.otherCertHash = otherCertHash;
	}
	
	public IssuerSerial getIssuerSerial() {
		return issuerSerial;
	}
	
	public void setIssuerSerial(IssuerSerial issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	/**
	 * Order must match the template: the hash first, then the issuer serial as the optional
	 * element.
	 */
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(otherCertHash);
		seq.addOptionalElement(issuerSerial);
		seq.encode(tag, out);
	}

	private static final class OtherCertIDTemplate extends AbstractTemplateSequence {

		public OtherCertIDTemplate() {
			seqt.addElement(OtherHashAlgAndValue.TEMPLATE);
			seqt.addOptionalElement(IssuerSerial.TEMPLATE);
		}

		/**
		 * Slot 0 is the required hash, decoded only through the OtherHashAlgAndValue template.
		 * Slot 1 is the optional issuer serial, which is passed to the setter as decoded.
		 */
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			ASN1Sequence seq = (ASN1Sequence)seqt.decode(tag, in);
			OtherCertID id = new OtherCertID((OtherHashAlgAndValue)seq.elementAt(0));
			id.setIssuerSerial((IssuerSerial)seq.elementAt(1));
			return id;
		}
	}	
	
}
