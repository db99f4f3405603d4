package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Enumerated;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.ext.CRLReasonKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Revoked query response information.
 * <p>
 * ASN.1 type:
 * <pre><code>RevokedInfo ::= SEQUENCE {
 *       revocationTime              GeneralizedTime,
 *       revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }</code></pre>
 */
public class RevokedInfo extends AbstractASN1Sequence {
	public static final ASN1Template TEMPLATE = new RevokedInfoTemplate();

	/**
	 * The time at which the certificate was revoked or placed on hold.<br>
	 * Mandatory.
	 */
	private ASN1GeneralizedTime revocDate;
	/**
	 * The revocation reason.<br>
	 * Optional.
	 */
	private com.melrinia.security.pkix.x509.ext.CRLReasonKey reason;

	/**
	 * Create object with the time at which the certificate was revoked or placed on hold.
	 * 
	 * @param revocDate Time at which the certificate was revoked or placed on hold.
	 * @see {@link #setRevocDate(ASN1GeneralizedTime)}
	 */
	public RevokedInfo(ASN1GeneralizedTime revocDate) {
		super(RevokedInfo.class);
		debug("revocDate = " + revocDate);
		// The revocation time is mandatory, so a null value is rejected here rather than at encode
		// time.
		PKIXUtils.verifyNotNull(revocDate);
		this.revocDate = revocDate;
	}

	/**
	 * Get time at which the certificate was revoked or placed on hold.
	 * 
	 * @return Time at which the certificate was revoked or placed on hold.
	 */
	public ASN1GeneralizedTime getRevocDate() {
		return revocDate;
	}

	/**
	 * Set the time at which the certificate was revoked or placed on hold.<br>
	 * <b>Note:</b> this parameter is Mandatory in the ASN.1 type.
	 * 
	 * @param revocTime {@link ASN1GeneralizedTime} Time at which the certificate was revoked or placed on hold.
	 */
	public void setRevocDate(ASN1GeneralizedTime revocTime) {
		// Unlike the constructor, this setter does not reject null, so a null here leaves the
		// mandatory first element unset at encode time.
		debug("revocDate = " + revocTime);
		this.revocDate = revocTime;
	}

	/**
	 * Get the revocation reason.
	 * 
	 * @return Revocation reason ({@link CRLReasonKey}, optional).
	 */
	public CRLReasonKey getReason() {
		return reason;
	}

	/**
	 * Set the revocation reason.
	 * <p>
	 * <b>Note:</b> this parameter is optional in the ASN.1 type.
	 * 
	 * @param revocReason Revocation reason ({@link CRLReasonKey}, optional).
	 */
	public void setReason(CRLReasonKey revocReason) {
		debug("reason = " + revocReason);
		this.reason = revocReason;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(revocDate);
		if (reason != null)
			seq.addElement(new ASN1Explicit(ASN1Tag.get(0), reason.getEnum()));
		seq.encode(tag, os);
	}

	@Override
	public String toString() {
		return "RevokedInfo [revocDate=" + revocDate + ", reason=" + reason + "]";
	}

	private static final class RevokedInfoTemplate extends AbstractTemplateSequence {
		public RevokedInfoTemplate() {
			seqt.addElement(ASN1GeneralizedTime.TEMPLATE);
			// Optional elements absent from the input come back from elementAt as null, which
			// decode relies on for index 1.
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), ASN1Enumerated.TEMPLATE));
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			// Element indexes follow the template order: 0 is the time, 1 the optional explicit
			// reason.
			ASN1Sequence seq = getSequence(tag, is);
			ASN1GeneralizedTime revocDate = (ASN1GeneralizedTime) seq.elementAt(0);
			ASN1Explicit asnReason = (ASN1Explicit) seq.elementAt(1);
			RevokedInfo info = new RevokedInfo(revocDate);
			// The reason is decoded from the ENUMERATED inside the [0] wrapper; a null element
			// means the optional field was absent, so the reason stays null.
			info.setReason(asnReason == null ? null : com.melrinia.security.pkix.x509.ext.CRLReasonKey.fromASN1Enum((ASN1Enumerated) asnReason.getContent()));
			return info;
		}
	}
}
