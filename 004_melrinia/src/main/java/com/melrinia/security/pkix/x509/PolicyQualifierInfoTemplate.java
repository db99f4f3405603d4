package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Object;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class PolicyQualifierInfoTemplate extends SequenceParser 
{
	public PolicyQualifierInfoTemplate() 
	{
		template.add(ASN1ObjectIdentifier.DECODER);
		// ANY keeps the qualifier undecoded, since its type is defined by the identifier before
		// it.
		template.add(ASN1Object.ANY);	
	}
	
	@Override
	public final ASN1Encodable parse(ASN1Tag tag, InputStream in) throws ASN1ParseException, IOException 
	{
		ASN1Sequence seq = parseSequence(tag, in);
		ASN1ObjectIdentifier policyQualifierId = (ASN1ObjectIdentifier) seq.getElement(0);
		ASN1Object qualifier = (ASN1Object) seq.getElement(1);
		
		return new PolicyQualifierInfo(policyQualifierId, qualifier);
	}
}
