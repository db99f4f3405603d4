/*
 * Holds the signed body of an OCSP response: version, responder identity, production time, the
 * per-certificate responses and optional extensions. The constructor and setters replace null with
 * defaults (version v1, the current time, an empty Responses), so only the extensions may stay
 * null; the responder id must be given. encode leaves out the version when it is v1 and tags the
 * extensions [1]. The template supplies v1 as the default for a missing [0] version, so encoding
 * and decoding agree.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extensions;
import com.melrinia.security.pkix.x509.Version;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ResponseData extends AbstractASN1Sequence {
	private Version version;
	private ResponderID responderId;
	private ASN1GeneralizedTime producedAt;
	private Responses responses;
	private Extensions respExts;
	
	
	public ResponseData(Version version, ResponderID respID,
			ASN1GeneralizedTime prodAt, Responses responses) {
		super(ResponseData.class);
		debug("version = "+version+", respID = "+respID+", prodAt = "+prodAt+", responses = "+responses);
		PKIXUtils.verifyNotNull(respID);
		// Example: passing null for version, prodAt and responses gives v1, a timestamp taken now,
		// and an empty list.
		this.version = version == null ? Version.v1 : version;
		this.responderId = respID;
		// The time is taken when this constructor runs, not when the data is later encoded or
		// signed.
		this.producedAt = prodAt == null ? new ASN1GeneralizedTime(new Date()) : prodAt;
		this.responses = responses == null ? new Responses() : responses;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		debug("version = "+version);
		// Null is mapped to v1 here too, so version is never null through the public API.
		this.version = version == null ? Version.v1 : version;
	}

	public ResponderID getRespID() {
		return responderId;
	}

	public void setRespID(ResponderID respID) {
		debug("respID = "+respID);
		PKIXUtils.verifyNotNull(respID);
		this.responderId = respID;
	}

	public ASN1GeneralizedTime getProdAt() {
		return producedAt;
	}

	public void setProdAt(ASN1GeneralizedTime prodAt) {
		debug("prodAt = "+prodAt);
		// A null argument stamps the current time instead of clearing the field.
		this.producedAt = prodAt == null ? new ASN1GeneralizedTime(new Date()) : prodAt;
	}

	public Responses getResponses() {
		return responses;
	}

	public void setResponses(Responses responses) {
		debug("responses = "+responses);
		// A null argument becomes an empty list, so encode always has a responses element to
		// write.
		this.responses = responses == null ? new Responses() : responses;
	}

	public Extensions getRespExts() {
		return respExts;
	}

	public void setRespExts(Extensions respExts) {
		debug("respExts = "+respExts);
		this.respExts = respExts;
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException {
		ASN1Sequence s = new ASN1Sequence();
		// v1 is the default and is not written. For example, a v1 object encodes as responderId,
		// producedAt and responses, plus [1] extensions if set.
		if(version != null && version != Version.v1){
			ASN1Explicit vere = new ASN1Explicit(ASN1Tag.get(0), version.getASNValue());
			s.addElement(vere);
		}
		s.addElement(responderId);
		s.addElement(producedAt);
		s.addElement(responses);
		s.addOptionalExplicitElement(ASN1Tag.get(1), respExts);
		s.encode(implicitTag, os);
	}


	@Override
	public String toString() {
		return "ResponseData [version=" + version + ", respID=" + responderId
				+ ", prodAt=" + producedAt + ", responses=" + responses
				+ ", respExts=" + respExts + "]";
	}

	private static final class ResponseDataTemplate extends AbstractASN1Sequence.AbstractTemplateSequence{
		public ResponseDataTemplate() {
			// Default for the [0] version field, so element 0 is present after decoding even when
			// the input omits it.
			ASN1Explicit explDef = new ASN1Explicit(ASN1Tag.get(0),Version.v1.getASNValue());
			seqt.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(0),ASN1Integer.TEMPLATE), explDef);
			seqt.addElement(ResponderID.TEMPLATE);
			seqt.addElement(ASN1GeneralizedTime.TEMPLATE);
			seqt.addElement(Responses.TEMPLATE);
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(1), Extensions.TEMPLATE));
		}
		@Override
		public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Sequence s = getSequence(implicitTag, is);
			ASN1Explicit verASN = (ASN1Explicit)s.elementAt(0);
			// Converts the decoded integer, or the v1 default, back into a Version.
			Version ver = Version.fromASNInt((ASN1Integer)verASN.getContent());
			ResponderID respID = (ResponderID)s.elementAt(1);
			ASN1GeneralizedTime prodAt = (ASN1GeneralizedTime)s.elementAt(2);
			Responses responses = (Responses)s.elementAt(3);
			// This is null when the [1] extensions element was absent.
			ASN1Explicit extsE = (ASN1Explicit)s.elementAt(4);
			// Going through the constructor reapplies its null defaults and the responder-id
			// check.
			ResponseData res = new ResponseData(ver, respID, prodAt, responses);
			res.setRespExts(extsE == null ? null : (Extensions)extsE.getContent());
			return res;
		}
	}
	
	public static final ASN1Template TEMPLATE = new ResponseDataTemplate();
	
}
