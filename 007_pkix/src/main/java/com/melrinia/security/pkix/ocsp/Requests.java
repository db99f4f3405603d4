/*
 * Wraps an ASN.1 SEQUENCE OF Request, the list of certificate queries in an OCSP request. The
 * elements live in the inherited sequence. The public constructors fill it directly, while the
 * template decodes a raw sequence of Request values and wraps it through the package-private
 * constructor.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

public class Requests extends AbstractGenericASN1Sequence<Request> {

	/**
	 * Creates empty list of all requests
	 */
	public Requests() {
		super(Requests.class);
	}
	
	/**
	 * Creates list of all requests filled by given array of requests
	 * @param content Array of requests
	 */
	public Requests(Request[] content) {
		super(Requests.class);
		// Elements are appended in array order. A null array throws NullPointerException from the
		// loop.
		for(Request rid: content){
			sequence.addElement(rid);
		}
	}

	Requests(ASN1Sequence s) {
		super(s, Requests.class);
	}

	/**
	 * Copies the elements into a new array in sequence order, casting each back to Request. An
	 * empty list gives a zero-length array.
	 */
	public Request[] toArray() {
		Request[] result = new Request[sequence.size()];
		for(int i=0; i<sequence.size(); i++){
			result[i] = (Request)sequence.elementAt(i);
		}
		return result;
	}

	@Override
	public String toString() {
		return "Requests [sequence=" + sequence + "]";
	}

	private static final class RequestsTemplate extends AbstractGenericASN1Sequence.AbstractGenericTemplate{
		public RequestsTemplate() {
			super(Request.TEMPLATE);
		}
		@Override
		public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
				throws IOException, InvalidBERException {
			return new Requests((ASN1Sequence)seqt.decode(implicitTag, is));
		}
		
	}
	
	public static final ASN1Template TEMPLATE = new RequestsTemplate();
}
