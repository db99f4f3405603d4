/*
 * Models a time-stamp request as an ASN.1 sequence that is built around a required message
 * imprint, with optional policy, nonce, certReq flag and extensions. encode writes the six fields
 * in a fixed order. The static TEMPLATE reads them back by position and rebuilds the object
 * through the constructor and setters.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1Integer;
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
import com.melrinia.security.pkix.x509.Extensions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents information about one message for which a time-stamp token is needed.
 */
public class TimeStampReq extends AbstractASN1Sequence {

	public static final int SUPPORTED_VERSION = 1;

	/**
	 * Fixed at 1 and has no setter, so every encoded request carries version 1, and a decoded
	 * object never keeps the version it was read with.
	 */
	private final ASN1Integer version = new ASN1Integer(1L);

	private MessageImprint messImpr;

	private ASN1ObjectIdentifier reqPolicy;

	private ASN1Integer nonce;

	private boolean certReq;

	private Extensions exts;

	public TimeStampReq(MessageImprint messImpr) {
		super(TimeStampReq.class);
		debug("messImpr = " + messImpr);
		// A null imprint throws NullPointerException here and in setMessImpr, so messImpr is never
		// null.
		PKIXUtils.verifyNotNull(messImpr);
		this.messImpr = messImpr;
	}

	public MessageImprint getMessImpr() {
		return messImpr;
	}

	public void setMessImpr(MessageImprint messImpr) {
		debug("messImpr = " + messImpr);
		PKIXUtils.verifyNotNull(messImpr);
		this.messImpr = messImpr;
	}

	public ASN1ObjectIdentifier getReqPolicy() {
		return reqPolicy;
	}

	public void setReqPolicy(ASN1ObjectIdentifier reqPolicy) {
		debug("OID = " + reqPolicy);
		this.reqPolicy = reqPolicy;
	}

	public void setReqPolicy(TSAPolicyId policyId) {
		// Keeps only the policy's identifier; a null policyId throws NullPointerException on this
		// line.
		debug("OID = " + policyId.getIdentifier());
		this.reqPolicy = policyId.getIdentifier();
	}

	public ASN1Integer getNonce() {
		return nonce;
	}

	public void setNonce(ASN1Integer nonce) {
		debug("NONCE = " + nonce);
		this.nonce = nonce;
	}

	/**
	 * Concatenates the decimal digits of the millisecond clock and the nanosecond timer, e.g.
	 * millis "123" and nanos "456" give the integer 123456.
	 */
	public void generateNonce() {
		final String millis = String.valueOf(System.currentTimeMillis());
		final String nanos = String.valueOf(System.nanoTime());
		this.nonce = new ASN1Integer(millis + nanos);
		debug("NONCE = " + nonce);
	}

	public boolean isCertReq() {
		return certReq;
	}

	public void setCertReq(boolean certReq) {
		debug("certReq = " + certReq);
		this.certReq = certReq;
	}

	public Extensions getExts() {
		return exts;
	}

	public void setExts(Extensions exts) {
		debug("EXTENSIONS = " + exts);
		this.exts = exts;
	}

	public ASN1Integer getVersion() {
		return version;
	}

	@Override
	public void encode(ASN1Tag t, OutputStream os) throws IOException {
		// The template reads these elements by index 0 to 5, so the order here and the order there
		// must change together.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(version);
		seq.addElement(messImpr);
		seq.addOptionalElement(reqPolicy);
		seq.addOptionalElement(nonce);
		// certReq is always written, even when false.
		seq.addElement(new ASN1Boolean(certReq));
		// Extensions carry tag [0] here and in the template.
		seq.addOptionalElement(ASN1Tag.get(0L), exts);
		seq.encode(t, os);
	}

	@Override
	public String toString() {
		return "TimeStampReq [version=" + version + ", messImpr=" + messImpr
				+ ", reqPolicy=" + reqPolicy + ", nonce=" + nonce
				+ ", certReq=" + certReq + ", exts=" + exts + "]";
	}

	public void writeFile(String pathName) throws IOException {
		debug("PATH = " + pathName);
		PKIXUtils.writeFile(encode(), new File(pathName));
	}

	public static TimeStampReq getInstance(byte[] binary) throws PKIXException {
		try {
			// A version other than SUPPORTED_VERSION is rejected inside the template's decode, not
			// here.
			return (TimeStampReq) ASN1Util.decode(TEMPLATE, binary);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}

	}

	public static TimeStampReq getInstance(File file) throws IOException {
		try {
			// A PKIXException from decoding is rethrown as IOException, so file callers handle one
			// checked type.
			return getInstance(PKIXUtils.readFile(file));
		} catch (PKIXException e) {
			throw new IOException("Error reading TSP request", e);
		}
	}

	private static final class TimeStampReqTemplate extends
			AbstractASN1Sequence.AbstractTemplateSequence {
		public TimeStampReqTemplate() {
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(MessageImprint.TEMPLATE);
			seqt.addOptionalElement(ASN1ObjectIdentifier.TEMPLATE);
			seqt.addOptionalElement(ASN1Integer.TEMPLATE);
			// An absent certReq decodes to the default false.
			seqt.addElement(ASN1Boolean.TEMPLATE, new ASN1Boolean(false));
			seqt.addOptionalElement(ASN1Tag.get(0L), Extensions.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag, is);
			ASN1Integer version = (ASN1Integer) seq.elementAt(0);
			if (version.intValue() != SUPPORTED_VERSION)
				throw new IOException("Unsupported syntax version " + version);
			MessageImprint messImpr = (MessageImprint) seq.elementAt(1);
			// Positions 2, 3 and 5 are optional and go straight to setters that do no null check.
			ASN1ObjectIdentifier reqPolicy = (ASN1ObjectIdentifier) seq
					.elementAt(2);
			ASN1Integer nonce = (ASN1Integer) seq.elementAt(3);
			ASN1Boolean certReq = (ASN1Boolean) seq.elementAt(4);
			Extensions exts = (Extensions) seq.elementAt(5);

			// Building through the constructor applies its null check to the imprint again.
			TimeStampReq req = new TimeStampReq(messImpr);
			req.setReqPolicy(reqPolicy);
			req.setNonce(nonce);
			req.setCertReq(certReq.toBoolean());
			req.setExts(exts);

			return req;
		}
	}

	public static final ASN1Template TEMPLATE = new TimeStampReqTemplate();

}
