package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class PolicyInformationTemplate extends SequenceParser 
{
	public PolicyInformationTemplate() 
	{
		template.add(ASN1ObjectIdentifier.DECODER);
		// Qualifiers are optional, so element 1 may be absent; setPolicyQualifiers then receives
		// whatever the sequence returns for it.
		template.addOptional(PolicyQualifiers.TEMPLATE);	
	}
	
	@Override
	public final ASN1Encodable parse(ASN1Tag tag, InputStream in) throws ASN1ParseException, IOException 
	{		
		ASN1Sequence seq = parseSequence(tag, in);
		ASN1ObjectIdentifier id = (ASN1ObjectIdentifier) seq.getElement(0);
		PolicyQualifiers qualifiers = (PolicyQualifiers) seq.getElement(1);
		
		PolicyInformation info = new PolicyInformation(id);
		info.setPolicyQualifiers(qualifiers);
				
		return info;
	}
}
