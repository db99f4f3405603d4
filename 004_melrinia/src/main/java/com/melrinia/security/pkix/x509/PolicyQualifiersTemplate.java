/*
 * Decodes a list of policy qualifier entries. PolicyQualifierInfo.TEMPLATE is given to the
 * ExplicitTagChoice base as the decoder, and the resulting sequence is wrapped in
 * PolicyQualifiers.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.ExplicitTagChoice;

import java.io.IOException;
import java.io.InputStream;

final class PolicyQualifiersTemplate extends ExplicitTagChoice 
{
	public PolicyQualifiersTemplate() 
	{
		super(PolicyQualifierInfo.TEMPLATE);
	}
	
	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException 
	{		
		// The cast assumes the base's choice decoder returns an ASN1Sequence, which
		// PolicyQualifiers' constructor requires.
		ASN1Sequence seq = (ASN1Sequence) this.choice.decode(tag, in);
		
		return new PolicyQualifiers(seq);	
	}
}
