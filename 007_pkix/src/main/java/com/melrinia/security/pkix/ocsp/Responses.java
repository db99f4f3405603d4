/*
 * Wraps an ASN.1 SEQUENCE OF SingleResponse, the per-certificate answers inside ResponseData. The
 * public constructor starts empty, and ResponseData uses it as its default. The template decodes
 * each element with SingleResponse's template and wraps the raw sequence through the
 * package-private constructor.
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

public class Responses extends AbstractGenericASN1Sequence<SingleResponse>{

	public Responses() {
		super(Responses.class);
	}

	Responses(ASN1Sequence s) {
		super(s, Responses.class);
	}

	private static final class ResponsesTemplate extends AbstractGenericASN1Sequence.AbstractGenericTemplate{
		public ResponsesTemplate() {
			super(SingleResponse.TEMPLATE);
		}
		@Override
		public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
				throws IOException, InvalidBERException {
			return new Responses((ASN1Sequence)seqt.decode(implicitTag, is));
		}
		
	}
	
	public static final ASN1Template TEMPLATE = new ResponsesTemplate();
	
}
