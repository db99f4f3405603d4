/*
 * Keeps a sequence of PolicyQualifierInfo entries that the methods here never let fall below one
 * element. The public constructor demands a first entry, removal refuses to take out the last one,
 * and clearing is refused outright. The template decodes each element with
 * PolicyQualifierInfo.TEMPLATE and wraps the result through the package-private constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;

public class PolicyQualifiers 
	extends AbstractGenericASN1Sequence<PolicyQualifierInfo> {
    /**
     * TEMPLATE
     */
    public final static ASN1Template TEMPLATE = 
         new PolicyQualifiersTemplate();
	/**
	 * Constructor
	 */
	public PolicyQualifiers(PolicyQualifierInfo initial){
		super(PolicyQualifiers.class);
		debug("initial = "+initial);
		// The list starts with exactly this one entry, so a null initial is rejected before it is
		// added.
		PKIXUtils.verifyNotNull(initial);
		addElement(initial);
	}
	//------------------------------------------------------------------
	/**
	 * Internal	
	 * @param seq
	 */
	PolicyQualifiers(ASN1Sequence seq){
		super(seq,PolicyQualifiers.class);
	}
	/**
	 * NO LESS THAN 1 ELEMENT ALLOWED !
	 * Removes the element at the specified position in this Vector. 
	 * The indices of the elements with greater index is decremented.
	 * @param index
	 */
	public void removeElementAt(int index){
		debug("INDEX = "+index);
		// The size is checked before the index is looked at, so with one element any index throws;
		// with two, removing one leaves one.
		if(sequence.size() == 1)
			throw new IllegalStateException("Must contain at least 1 element");
		//---------------------------------------------------------------------------		
		super.removeElementAt(index);
	}
	/**
	 * NO ALLOWED
	 */
	public void removeAllElements(){
		// Always throws, since clearing would leave zero elements.
		throw new IllegalStateException("Must contain at least 1 element");
	}

	public String toString(){
		return new StringBuilder("PolicyQualifiers [")
		.append("sequence=").append(sequence)
		.append("]").toString();
	}
	//------------------------------------------------------------------
	private final static class PolicyQualifiersTemplate extends AbstractGenericTemplate { 
		
		public PolicyQualifiersTemplate(){ 
			super(PolicyQualifierInfo.TEMPLATE);
		}
		//--------------------------------------------------------------------
		// decoding
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1.ASN1Tag, java.io.InputStream)
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			return new PolicyQualifiers((ASN1Sequence)seqt.decode(tag,in));
		}
	}
}
