/*
 * A sequence of policy qualifier entries held by the shared sequence-of base. The constructor is
 * package-private, so instances come from PolicyQualifiersTemplate decoding rather than from
 * outside code.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.pkix.asn1.SequenceOfEncodable;

public class PolicyQualifiers extends SequenceOfEncodable
{
	/** Constant for decoding */
	public static final ASN1Decoder TEMPLATE = new PolicyQualifiersTemplate();
	
	PolicyQualifiers(ASN1Sequence seq) 
	{
		super(seq, PolicyQualifiers.class);
	}

	@Override
	public String toString() 
	{
		return "PolicyQualifiers [sequence=" + elements + "]";
	}
}
