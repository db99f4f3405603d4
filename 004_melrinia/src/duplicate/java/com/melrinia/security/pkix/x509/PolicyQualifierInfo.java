/*
 * Pairs a qualifier identifier with an arbitrary ASN.1 value and writes them as a two-element
 * sequence, identifier first, under the caller's tag. Both parts are final and are null-checked at
 * construction. PolicyQualifierInfoTemplate builds instances from parsed input, handing over the
 * qualifier as an ASN1Any, and the static TEMPLATE points to that decoder.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Object;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * PolicyQualifierInfo ::= SEQUENCE {
 *       policyQualifierId  PolicyQualifierId,
 *       qualifier          ANY DEFINED BY policyQualifierId }
 */
public class PolicyQualifierInfo extends SequenceEncodable 
{
	private final ASN1ObjectIdentifier policyQualifierId;
	
	private final ASN1Object qualifier;
		
	public static final ASN1Decoder TEMPLATE = new PolicyQualifierInfoTemplate();
	
	public PolicyQualifierInfo(ASN1ObjectIdentifier policyQualifierId, ASN1Object qualifier) 
	{
		super(PolicyQualifierInfo.class);
		
		debug("policyQualifierId="+policyQualifierId+", qualifier="+qualifier);
		
		// Both parts pass the null check before they are stored, so encode adds them with
		// addElement and needs no optional path, unlike QCStatement.
		PKIXUtils.verifyNotNull(policyQualifierId,qualifier);
		
		this.policyQualifierId = policyQualifierId;
		this.qualifier = qualifier;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException 
	{
		ASN1Sequence seq = new ASN1Sequence();
		// The identifier must precede the qualifier to match the definition above.
		seq.addElement(policyQualifierId);
		seq.addElement(qualifier);
		
		seq.encode(tag,out);	
	}

	@Override
	public String toString() 
	{
		return "PolicyQualifierInfo [policyQualifierId=" + policyQualifierId + ", qualifier=" + qualifier + "]";
	}
	
	
}
