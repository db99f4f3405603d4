package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extensions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OCSP Single Response record.
 * 
 * ASN.1 type:
 * <pre><code>SingleResponse ::= SEQUENCE {
 *     certID                       CertID,
 *     certStatus                   CertStatus,
 *     thisUpdate                   GeneralizedTime,
 *     nextUpdate           [0]     EXPLICIT GeneralizedTime OPTIONAL,
 *     singleExtensions     [1]     EXPLICIT Extensions OPTIONAL }</code></pre>
 */
public class SingleResponse extends AbstractASN1Sequence {
	public static final ASN1Template TEMPLATE = new SingleResponseTemplate();

	/**
	 * Certificate identifier.<br>
	 * Mandatory.
	 */
	private CertID certID;
	/**
	 * State of certificate.<br>
	 * Mandatory.
	 */
	private CertStatus certStatus;
	/**
	 * Most recent time at which the status being indicated is known to be correct.<br>
	 * Mandatory.
	 */
	private ASN1GeneralizedTime thisUpdate;
	/**
	 * Time at which newer revocation information will be available.<br>
	 * Optional.
	 */
	private ASN1GeneralizedTime nextUpdate;
	/**
	 * Extensions to response.<br>
	 * Optional.
	 */
	private Extensions extensions;

	/**
	 * Create Single Response object with the certificate id and status.
	 * 
	 * @param certId Certificate identifier.
	 * @param certStatus State of certificate.
	 * @param thisUpdate Most recent time at which the status being indicated is known to be correct
	 * @see {@link #setCertID(CertID)}
	 * @see {@link #setCertStatus(CertStatus)}
	 * @see {@link #setThisUpdate(ASN1GeneralizedTime)}
	 */
	public SingleResponse(CertID certId, CertStatus certStatus, ASN1GeneralizedTime thisUpdate) {
		super(SingleResponse.class);
		debug("certID = " + certId + ", certStatus = " + certStatus + ", thisUpdate = " + thisUpdate);
		// All three fields are mandatory in the ASN.1 type; the setters for them keep the same
		// non-null rule.
		PKIXUtils.verifyNotNull(certId, certStatus, thisUpdate);
		this.certID = certId;
		this.certStatus = certStatus;
		this.thisUpdate = thisUpdate;
	}

	/**
	 * Get the certificate identifier.
	 * 
	 * @return Certificate id.
	 */
	public CertID getCertID() {
		return certID;
	}

	/**
	 * Set the certificate identifier.<br>
	 * <b>Note:</b> this parameter is Mandatory in the ASN.1 type.
	 * 
	 * @param certID Certificate identifier.
	 */
	public void setCertID(CertID certID) {
		debug("certID = " + certID);
		PKIXUtils.verifyNotNull(certID);
		this.certID = certID;
	}

	/**
	 * Get the state of certificate.
	 * 
	 * @return Certificate status.
	 */
	public CertStatus getCertStatus() {
		return certStatus;
	}

	/**
	 * Set the state of certificate.
	 * <p>
	 * <b>Note:</b> this parameter is Mandatory in the ASN.1 type.
	 * 
	 * @param certStatus Certificate status.
	 */
	public void setCertStatus(CertStatus certStatus) {
		debug("certStatus = " + certStatus);
		PKIXUtils.verifyNotNull(certStatus);
		this.certStatus = certStatus;
	}

	/**
	 * Get the most recent time at which the status being indicated is known by the OCSP responder to be correct.
	 * 
	 * @return Most recent time at which the status being indicated is known to be correct.
	 */
	public ASN1GeneralizedTime getThisUpdate() {
		return thisUpdate;
	}

	/**
	 * Set the most recent time at which the status being indicated is known by the OCSP responder to be correct.
	 * <p>
	 * <b>Note:</b> this parameter is Mandatory in the ASN.1 type.
	 * 
	 * @param thisUpdate Most recent time at which the status being indicated is known to be correct.
	 */
	public void setThisUpdate(ASN1GeneralizedTime thisUpdate) {
		debug("thisUpdate = " + thisUpdate);
		PKIXUtils.verifyNotNull(thisUpdate);
		this.thisUpdate = thisUpdate;
	}

	/**
	 * Get the time at or before which newer information will be available about the status of the certificate.
	 * 
	 * @return Time at which newer revocation information will be available.
	 */
	public ASN1GeneralizedTime getNextUpdate() {
		return nextUpdate;
	}

	/**
	 * Set the time at or before which newer information will be available about the status of the certificate.<br>
	 * <b>Note:</b> this parameter is Optional in the ASN.1 type.
	 * 
	 * @param nextUpdate Time at which newer revocation information will be available.
	 */
	public void setNextUpdate(ASN1GeneralizedTime nextUpdate) {
		// No null check here: nextUpdate is optional and null drops it from the encoding.
		debug("nextUpdate = " + nextUpdate);
		this.nextUpdate = nextUpdate;
	}

	/**
	 * Get the {@link Extensions} object.
	 * 
	 * @return Extensions.
	 */
	public Extensions getExtensions() {
		return extensions;
	}

	/**
	 * Set the {@link Extensions} object.
	 * 
	 * @param ext Extensions object.
	 */
	public void setExtensions(Extensions ext) {
		// Null is allowed and means no singleExtensions field is encoded.
		debug("extensions = " + ext);
		this.extensions = ext;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		// Element order must match the template: certID, certStatus, thisUpdate, then the tagged
		// [0] and [1] optionals; changing it breaks decoding of encoded output.
		seq.addElement(certID);
		seq.addElement(certStatus);
		seq.addElement(thisUpdate);
		// Optional fields go through addOptionalExplicitElement so that a null value is left out
		// of the encoding instead of being written with its tag.
		seq.addOptionalExplicitElement(ASN1Tag.get(0), nextUpdate);
		seq.addOptionalExplicitElement(ASN1Tag.get(1), extensions);
		seq.encode(tag, os);
	}

	@Override
	public String toString() {
		return "SingleResponse [certID=" + certID + ", certStatus=" + certStatus + ", thisUpdate=" + thisUpdate + ", nextUpdate=" + nextUpdate + ", extensions=" + extensions + "]";
	}

	private static final class SingleResponseTemplate extends AbstractTemplateSequence {
		public SingleResponseTemplate() {
			seqt.addElement(CertID.TEMPLATE);
			seqt.addElement(CertStatus.TEMPLATE);
			seqt.addElement(ASN1GeneralizedTime.TEMPLATE);
			// Explicit tags [0] and [1] let the decoder tell the two optional trailing fields
			// apart when only one is present.
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), ASN1GeneralizedTime.TEMPLATE));
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(1), Extensions.TEMPLATE));
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag, is);
			CertID certID = (CertID) seq.elementAt(0);
			CertStatus certStatus = (CertStatus) seq.elementAt(1);
			ASN1GeneralizedTime thisUpdate = (ASN1GeneralizedTime) seq.elementAt(2);
			ASN1Explicit explNextUpdate = (ASN1Explicit) seq.elementAt(3);
			ASN1Explicit explExtensions = (ASN1Explicit) seq.elementAt(4);
			// The constructor rejects null mandatory fields, so a decoded sequence missing any of
			// them fails here.
			SingleResponse sresp = new SingleResponse(certID, certStatus, thisUpdate);
			// Index 3 and 4 are the optional [0] and [1] wrappers; null means absent, so the
			// fields stay null and encode omits them again.
			sresp.setNextUpdate(explNextUpdate == null ? null : (ASN1GeneralizedTime) explNextUpdate.getContent());
			sresp.setExtensions(explExtensions == null ? null : (Extensions) explExtensions.getContent());
			return sresp;
		}
	}
}
