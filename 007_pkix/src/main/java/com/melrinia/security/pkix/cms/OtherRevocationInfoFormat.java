/*
 * Models an ASN.1 SEQUENCE that pairs a format object identifier with a required value of any
 * type, and converts it to and from its encoding. getInstance passes the bytes to ASN1Util.decode
 * with the static TEMPLATE. The template's decode reads both elements by position and passes them
 * to the constructor. encode writes the same two fields in the same order. Both fields go through
 * PKIXUtils.verifyNotNull in the constructor and in each setter, so every write path performs that
 * check.
 */
package com.melrinia.security.pkix.cms;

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

public class OtherRevocationInfoFormat extends AbstractASN1Sequence {

	private static final class OtherRevocationInfoFormatTemplate extends
			AbstractASN1Sequence.AbstractTemplateSequence {

		public OtherRevocationInfoFormatTemplate() {
			// Both elements are registered as required, and decode then reads them at positions 0
			// and 1.
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			seqt.addElement(ASN1Any.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = getSequence(tag, is);

			ASN1ObjectIdentifier infoFormat = (ASN1ObjectIdentifier) seq
					.elementAt(0);

			// The cast relies on this element having been decoded with ASN1Any.TEMPLATE, the
			// template registered for position 1.
			ASN1Any info = (ASN1Any) seq.elementAt(1);

			return new OtherRevocationInfoFormat(infoFormat, info);
		}
	}

	private ASN1ObjectIdentifier infoFormat;
	private ASN1Value info;

	public static final ASN1Template TEMPLATE;

	static {
		TEMPLATE = new OtherRevocationInfoFormatTemplate();
	}

	public OtherRevocationInfoFormat(ASN1ObjectIdentifier infoFormat,
			ASN1Value info) {
		super(OtherRevocationInfoFormat.class);
		PKIXUtils.verifyNotNull(infoFormat, info);
		this.infoFormat = infoFormat;
		this.info = info;
	}

	public void setOtherRevInfoFormat(ASN1ObjectIdentifier infoFormat) {
		PKIXUtils.verifyNotNull(infoFormat);
		this.infoFormat = infoFormat;
	}

	public void setOtherRevInfo(ASN1Value info) {
		PKIXUtils.verifyNotNull(info);
		this.info = info;
	}

	public ASN1ObjectIdentifier getOtherRevInfoFormat() {
		return infoFormat;
	}

	public ASN1Value getOtherRevInfo() {
		return info;
	}

	/**
	 * Writes the identifier first and the value second, the same order the template reads them, so
	 * an encoded instance decodes back through getInstance.
	 */
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(infoFormat);
		seq.addElement(info);
		seq.encode(tag, os);
	}

	public static OtherRevocationInfoFormat getInstance(byte[] encoding)
			throws PKIXException {
		try {
			return (OtherRevocationInfoFormat) ASN1Util.decode(TEMPLATE,
					encoding);
		} catch (InvalidBERException e) {
			// Wraps the decoding failure in a PKIXException with INCORRECT_DECODING_ASN1 and keeps
			// the original exception as its cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

}
