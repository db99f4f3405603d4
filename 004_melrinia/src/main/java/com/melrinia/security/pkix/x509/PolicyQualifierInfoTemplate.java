/*
 * Decodes a two-element qualifier sequence, an identifier followed by any value, and builds a
 * PolicyQualifierInfo from the two parsed parts.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class PolicyQualifierInfoTemplate extends SequenceParser 
{
	public PolicyQualifierInfoTemplate() 
	{
		template.addElement(ASN1ObjectIdentifier.DECODER);
		// Any value is accepted for the qualifier because its type depends on the identifier; it
		// is kept as ASN1Any.
		template.addElement(ASN1Any.TEMPLATE);	
	}
	
	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException 
	{
		ASN1Sequence seq = parseSequence(tag, in);
		ASN1ObjectIdentifier policyQualifierId = (ASN1ObjectIdentifier) seq.elementAt(0);
		// Both casts depend on the element order registered in the constructor.
		ASN1Any qualifier = (ASN1Any) seq.elementAt(1);
		
		return new PolicyQualifierInfo(policyQualifierId, qualifier);
	}
}
