/*
 * Stores one CRLReasonKey and converts it at the edges. Decoding turns the extension's enumerated
 * value into a key through CRLReasonKey.fromASN1Enum, and getExtension turns the key back through
 * getEnum before encoding. The key can be replaced with setReason. Both the constructor and
 * setReason run verifyNotNull on the key, and getExtension relies on that when it calls getEnum.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Enumerated;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

/**
 * The reasonCode is an entry extension that identifies the reason
 * for the certificate revocation.
 */
public class CRLReason extends BaseExtension {
	private CRLReasonKey reason;

	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.21");

	public CRLReason(CRLReasonKey reason) {
		super(CRLReason.class);
		this.debug("reason = " + reason);
		PKIXUtils.verifyNotNull(reason);
		this.reason = reason;
	}

	public CRLReason(Extension extension) throws InvalidBERException {
		super(extension, CRLReason.class, OID);
		reason = CRLReasonKey.fromASN1Enum(ASN1Enumerated.getInstance(
				extension.getContent()));
	}
	
	public void setReason(CRLReasonKey reason) {
		this.debug("reason = " + reason);
		PKIXUtils.verifyNotNull(reason);
		this.reason = reason;
	}
	
	public CRLReasonKey getReason() {
		return reason;
	}

	@Override
	public Extension getExtension(boolean critical) {
		return buildExtension(OID, critical, reason.getEnum().encode());
	}

	@Override
	public String toString() {
		return "CRLReason [reason=" + reason + "]";
	}
}
