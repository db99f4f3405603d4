/*
 * Carries an OCSP response body as an object identifier naming its type plus an octet string
 * holding its encoding. One constructor takes both parts directly and is used by the decoder. The
 * other encodes a BasicOCSPResponse into the octets and stamps the basic-response identifier.
 * isBasicResponse compares the type with that same identifier, and getBasicResponse decodes the
 * octets back into a BasicOCSPResponse.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResponseBytes extends AbstractASN1Sequence{
	private ASN1ObjectIdentifier responseType;
	private ASN1OctetString response;
	
	
	public ResponseBytes(ASN1ObjectIdentifier responseType, ASN1OctetString response) {
		super(ResponseBytes.class);
		debug("responseType = " + responseType + ", response = " + response);
		PKIXUtils.verifyNotNull(responseType, response);
		this.responseType = responseType;
		this.response = response;
	}
	
	public ResponseBytes(BasicOCSPResponse basicResponse) {
		super(ResponseBytes.class);
		debug("baseResponse = "+basicResponse);
		PKIXUtils.verifyNotNull(basicResponse);
		this.responseType = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"); //id-pkix-ocsp-basic
		// The octets hold the encoding produced at construction time.
		this.response = new ASN1OctetString(basicResponse.encode());
	}
	
	public ASN1ObjectIdentifier getResponseType() {
		return responseType;
	}

	public void setResponseType(ASN1ObjectIdentifier responseType) {
		debug("responseType = "+responseType);
		PKIXUtils.verifyNotNull(responseType);
		this.responseType = responseType;
	}

	public ASN1OctetString getResponse() {
		return response;
	}

	public void setResponse(ASN1OctetString response) {
		debug("response = "+response);
		PKIXUtils.verifyNotNull(response);
		this.response = response;
	}
	
	public boolean isBasicResponse() {
		// A fresh identifier is built on each call and compared by equals with the one the second
		// constructor writes.
		return responseType.equals(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1"));		//id-pkix-ocsp-basic
	}
	
	/**
	 * responseType is not checked here: the octets are always handed to the BasicOCSPResponse
	 * decoder, and decoding failures surface as InvalidBERException.
	 */
	public BasicOCSPResponse getBasicResponse() throws InvalidBERException {
		return (BasicOCSPResponse)ASN1Util.decode(BasicOCSPResponse.TEMPLATE, response.toByteArray());
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException {
		ASN1Sequence s = new ASN1Sequence();
		// Both elements are mandatory, so the encoded sequence always has exactly two entries in
		// this order.
		s.addElement(responseType);
		s.addElement(response);
		s.encode(implicitTag, os);
	}
	
	@Override
	public String toString() {
		return "ResponseBytes [responseType=" + responseType + ", response="
				+ response + "]";
	}

	private static final class ResponseBytesTemplate extends AbstractASN1Sequence.AbstractTemplateSequence{
		public ResponseBytesTemplate() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			seqt.addElement(ASN1OctetString.TEMPLATE);
		}
		@Override
		public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Sequence s = getSequence(implicitTag, is);
			ASN1ObjectIdentifier type = (ASN1ObjectIdentifier)s.elementAt(0);
			ASN1OctetString response = (ASN1OctetString)s.elementAt(1);
			// The decoded parts go through the checking constructor.
			return new ResponseBytes(type, response);
		}
	}
	
	public static final ASN1Template TEMPLATE = new ResponseBytesTemplate();
}
