/*
 * Holds an ordered sequence of PolicyInformation entries, such as the list a certificate-policies
 * extension carries. Entries come from the array constructor or from decoding. The template
 * decodes a sequence using PolicyInformation.TEMPLATE for each element and wraps the result
 * through the package-private constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

public class PolicyInformations 
	extends AbstractGenericASN1Sequence<PolicyInformation> {
    /**
     * TEMPLATE
     */
    public final static ASN1Template TEMPLATE = 
         new PolicyInformationsTemplate();
	/**
	 * Constructor
	 */
	public PolicyInformations(){
		super(PolicyInformations.class);
	}
	//------------------------------------------------------------------
	/**
	 * Internal	
	 * @param seq
	 */
	PolicyInformations(ASN1Sequence seq){
		super(seq,PolicyInformations.class);
	}
	/**
	 * Constructor
	 */
	public PolicyInformations(PolicyInformation[] initial){
		super(PolicyInformations.class);
		// Entries are added in array order; an empty array yields an empty sequence, and a null
		// array throws NullPointerException from the loop.
		for(PolicyInformation ai:initial)
			sequence.addElement(ai);
	}

	public PolicyInformation[] toArray(){
		// Each element is cast back to PolicyInformation, so the array length equals the sequence
		// size; for example, three entries give a three-slot array.
		PolicyInformation[] res = new PolicyInformation[sequence.size()];
		for(int i=0;i<sequence.size();i++)
			res[i] = (PolicyInformation)sequence.elementAt(i);
		//---------------------------------------------------------------
		return res; 
	}

	public String toString(){
		return new StringBuilder("PolicyInformations [")
		.append("sequence=").append(sequence)
		.append("]").toString();
	}
	//------------------------------------------------------------------
	private final static class PolicyInformationsTemplate extends AbstractGenericTemplate { 
		
		public PolicyInformationsTemplate(){ 
			super(PolicyInformation.TEMPLATE);
		}
		//--------------------------------------------------------------------
		// decoding
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1.ASN1Tag, java.io.InputStream)
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			// The decoded sequence is wrapped as it is, without checking how many entries it
			// holds.
			return new PolicyInformations((ASN1Sequence)seqt.decode(tag,in));
		}
	}
}
