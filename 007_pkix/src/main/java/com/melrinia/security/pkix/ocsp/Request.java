/*
 * Models one entry of an OCSP request: the CertID naming the certificate to check, plus optional
 * extensions carried under explicit tag [0]. encode and the nested template write and read the
 * same two-element layout. The decoder builds the object with the required CertID and then sets
 * the extensions, which are null when absent.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Explicit;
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

public class Request extends AbstractASN1Sequence{
	private CertID certId;
	private Extensions exts;

	/**
	 * A null certId is rejected through verifyNotNull, as in setCertId; the extensions start
	 * unset.
	 */
	public Request(CertID certId) {
		super(Request.class);
		debug("certId = "+certId);
		PKIXUtils.verifyNotNull(certId);
		this.certId = certId;
	}

	public CertID getCertId() {
		return certId;
	}

	public void setCertId(CertID certId) {
		debug("certId = "+certId);
		PKIXUtils.verifyNotNull(certId);
		this.certId = certId;
	}

	public Extensions getExts() {
		return exts;
	}

	public void setExts(Extensions exts) {
		debug("exts = "+exts);
		this.exts = exts;
	}
	
	/**
	 * True exactly when extensions were set; null is the only "absent" state.
	 */
	public boolean hasExtensions(){
		return exts != null;
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException {
		ASN1Sequence s = new ASN1Sequence();
		s.addElement(certId);
		s.addOptionalExplicitElement(ASN1Tag.get(0), exts);
		s.encode(implicitTag, os);
	}
	
	@Override
	public String toString() {
		return "Request [certId=" + certId + ", exts=" + exts + "]";
	}

	private static final class RequestTemplate extends AbstractASN1Sequence.AbstractTemplateSequence{
		public RequestTemplate() {
			seqt.addElement(CertID.TEMPLATE);
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), Extensions.TEMPLATE));
		}
		@Override
		public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Sequence s = getSequence(implicitTag, is);
			CertID certId = (CertID)s.elementAt(0);
			// This is null when the optional [0] element is missing, and in that case exts stays
			// null.
			ASN1Explicit extse = (ASN1Explicit)s.elementAt(1);
			Request req = new Request(certId);
			req.setExts(extse == null ? null : (Extensions)extse.getContent());
			return req;
		}
	}
	
	public static final ASN1Template TEMPLATE = new RequestTemplate();
	
}
