package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.x509.Extensions;
import com.melrinia.security.pkix.x509.GeneralName;
import com.melrinia.security.pkix.x509.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OCSP Request ToBeSigned part.
 * <p>
 * ASN.1 type:
 * <pre><code>TBSRequest ::= SEQUENCE {
 *     version             [0]     EXPLICIT Version DEFAULT v1,
 *     requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 *     requestList                 SEQUENCE OF Request,
 *     requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }</code></pre>
 */
public class TBSRequest extends AbstractASN1Sequence {
	public static final ASN1Template TEMPLATE = new TBSRequestTemplate();

	/**
	 * Version of the OCSP request.<br>
	 * Mandatory, default V1.
	 */
	private Version version;
	/**
	 * Name of the OCSP request signer.<br>
	 * Optional.
	 */
	private GeneralName reqName;
	/**
	 * Requests to query status of each certificate.
	 */
	private Requests reqList;
	/**
	 * Extensions.<br>
	 * Optional.
	 */
	private Extensions exts;

	/**
	 * Create request object with the list of individual request details.
	 * <p>
	 * <b>Note:</b> this <code>Requests</code> param is default empty.
	 * 
	 * @param reqNet Version of the OCSP request.
	 * @param reqName Name of the OCSP request signer.
	 * @param reqList Group of Requests of individual certificate status
	 * @see {@link #setVersion(Version)}
	 * @see {@link #setReqName(GeneralName)}
	 * @see {@link #setReqList(Requests)}
	 */
	public TBSRequest(Version reqNet, GeneralName reqName, Requests reqList) {
		super(TBSRequest.class);
		debug("version = " + reqNet + ", reqName = " + reqName + ", reqList = " + reqList);
		// A null version falls back to v1, so the field is never null and encode can call
		// getASNValue on it.
		this.version = reqNet == null ? Version.v1 : reqNet;
		this.reqName = reqName;
		// A null list becomes an empty Requests, so requestList, which has no OPTIONAL marker, is
		// always encoded, possibly as an empty sequence.
		this.reqList = reqList == null ? new Requests() : reqList;
	}

	/**
	 * Get the version of the request.
	 * 
	 * @return Version.
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * Set the version of the request.
	 * 
	 * @param version Version.
	 */
	public void setVersion(Version version) {
		debug("version = " + version);
		this.version = version == null ? Version.v1 : version;
	}

	/**
	 * Get the name of the OCSP request signer.
	 * 
	 * @return Name of the OCSP request signer.
	 */
	public GeneralName getReqName() {
		return reqName;
	}

	/**
	 * Set the name of the OCSP request signer.
	 * 
	 * @param reqName Name of the OCSP request signer.
	 */
	public void setReqName(GeneralName reqName) {
		debug("reqName = " + reqName);
		this.reqName = reqName;
	}

	/**
	 * Get the list of individual request details.
	 * 
	 * @return List of individual request details.
	 */
	public Requests getReqList() {
		return reqList;
	}

	/**
	 * Set list of individual request details.
	 * 
	 * @param reqList List of individual request details.
	 */
	public void setReqList(Requests reqList) {
		debug("reqList = " + reqList);
		// Same fallback as the constructor: the request list field is never left null.
		this.reqList = reqList == null ? new Requests() : reqList;
	}

	/**
	 * Get the request Extensions.
	 * 
	 * @return Value of the request extensions.
	 */
	public Extensions getExts() {
		return exts;
	}

	/**
	 * Set the request Extensions.
	 * 
	 * @param exts The exts to set.
	 */
	public void setExts(Extensions exts) {
		this.exts = exts;
	}

	/**
	 * Check if the request contains requestor info.
	 * 
	 * @return <code>true</code> if the request Name field is set, <code>false</code> otherwise.
	 */
	public boolean hasRequestorName() {
		if (reqName != null) return true;
		return false;
	}

	/**
	 * Check if the request contains Extensions.
	 * 
	 * @return <code>true</code> if the request Extension field is set, <code>false</code> otherwise.
	 */
	public boolean hasExtensions() {
		if (exts != null) return true;
		return false;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		// Version is DEFAULT v1, so v1 is not written at all; only other versions get the explicit
		// [0] element. Comparison is by reference against the v1 constant.
		if (version != Version.v1)
			seq.addElement(new ASN1Explicit(ASN1Tag.get(0), version.getASNValue()));
		// A null requestor name or extensions value is omitted from the encoding rather than
		// written as an empty tagged element.
		seq.addOptionalExplicitElement(ASN1Tag.get(1), reqName);
		seq.addElement(reqList);
		seq.addOptionalExplicitElement(ASN1Tag.get(2), exts);
		seq.encode(tag, os);
	}

	@Override
	public String toString() {
		return "TBSRequest [version=" + version + ", reqName=" + reqName + ", reqList=" + reqList + ", exts=" + exts + "]";
	}

	private static final class TBSRequestTemplate extends AbstractTemplateSequence {
		public TBSRequestTemplate() {
			ASN1Explicit defVer = new ASN1Explicit(ASN1Tag.get(0), Version.v1.getASNValue());
			// When the [0] version is absent, the template supplies defVer, so decode always finds
			// element 0 and never gets null for the version.
			seqt.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), ASN1Integer.TEMPLATE), defVer);
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(1), GeneralName.TEMPLATE));
			seqt.addElement(Requests.TEMPLATE);
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(2), Extensions.TEMPLATE));
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag, is);
			ASN1Explicit explVersion = (ASN1Explicit) seq.elementAt(0);
			// Safe to dereference without a null check because of the default given in the
			// template.
			Version version = Version.fromASNInt((ASN1Integer) explVersion.getContent());
			ASN1Explicit explReqName = (ASN1Explicit) seq.elementAt(1);
			GeneralName reqName = explReqName == null ? null : (GeneralName) explReqName.getContent();
			// Indexes follow template order: 0 version, 1 optional [1] requestor name, 2 request
			// list, 3 optional [2] extensions.
			Requests reqs = (Requests) seq.elementAt(2);
			ASN1Explicit explExtensions = (ASN1Explicit) seq.elementAt(3);
			TBSRequest req = new TBSRequest(version, reqName, reqs);
			req.setExts(explExtensions == null ? null : (Extensions) explExtensions.getContent());
			return req;
		}
	}
}
