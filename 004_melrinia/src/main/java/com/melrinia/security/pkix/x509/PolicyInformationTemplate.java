/*
 * Decodes a policy information sequence, made of an object identifier followed by an optional
 * qualifier list. It then builds PolicyInformation from the identifier and attaches the qualifiers
 * through the setter rather than the constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class PolicyInformationTemplate extends SequenceParser 
{
	public PolicyInformationTemplate() 
	{
		template.addElement(ASN1ObjectIdentifier.DECODER);
		// Qualifiers are parsed with PolicyQualifiers.TEMPLATE, which is what lets element 1 be
		// cast to PolicyQualifiers below.
		template.addOptionalElement(PolicyQualifiers.TEMPLATE);	
	}
	
	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException 
	{		
		ASN1Sequence seq = parseSequence(tag, in);
		ASN1ObjectIdentifier id = (ASN1ObjectIdentifier) seq.elementAt(0);
		// The cast relies on the template order above: element 1 can only hold what
		// PolicyQualifiers.TEMPLATE produced.
		PolicyQualifiers qualifiers = (PolicyQualifiers) seq.elementAt(1);
		
		PolicyInformation info = new PolicyInformation(id);
		info.setPolicyQualifiers(qualifiers);
				
		return info;
	}
}
