/*
 * Holds a relative distinguished name as a set of AttrValueAssertion entries that the methods here
 * keep at one element or more. The public constructor requires a first assertion, removeAt refuses
 * to remove the only one left, and removeAllElements is refused outright. The template rejects a
 * decoded empty set before wrapping it through the package-private constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;

public class RelativeDistinguishedName 
	extends AbstractGenericASN1Set<AttrValueAssertion> {
    /**
     * TEMPLATE
     */
    public final static ASN1Template TEMPLATE = 
         new RelativeDistinguishedNameTemplate();
	/**
	 * Constructor
	 */
	public RelativeDistinguishedName(AttrValueAssertion initial){
		super(RelativeDistinguishedName.class);
		// The set starts with this single assertion, so a null one is rejected before it is added.
		PKIXUtils.verifyNotNull(initial);
		addElement(initial);
	}
	//------------------------------------------------------------------
	/**
	 * Internal	
	 * @param val
	 */
	RelativeDistinguishedName(ASN1Set val){
		super(val,RelativeDistinguishedName.class);
	}
	/**
	 * Removes the element at the given index; the last element cannot be removed.
	 * @throws IllegalStateException
	 */
	public void removeAt(int index)
		throws IllegalStateException{
		// With one element any index is refused; with two or more, the element is removed from the
		// underlying set directly.
		if(set.size() == 1)
			throw new IllegalStateException("RDN must have at least 1 element.");
		//----------------------------------------------------------------------
		set.removeElementAt(index);
	}
	/**
	 * NO ALLOWED
	 */
	public void removeAllElements(){
		throw new IllegalStateException("Must contain at least 1 element");
	}

	public String toString(){
		return new StringBuilder("RDN [")
		.append("avas=").append(set)
		.append("]").toString();
	}
	//------------------------------------------------------------------
	private final static class RelativeDistinguishedNameTemplate 
		extends AbstractGenericTemplate { 

		public RelativeDistinguishedNameTemplate(){ 
			super(AttrValueAssertion.TEMPLATE);
		}
		//--------------------------------------------------------------------
		// decoding
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1.ASN1Tag, java.io.InputStream)
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			// The size check after decoding turns an empty set into an InvalidBERException, so
			// every decoded RDN holds at least one assertion.
			ASN1Set val = (ASN1Set)sett.decode(tag,in);	
			//---------------------------------------------- 
			//there are at least 1 element 
			if(val.size()<=0)
				throw new InvalidBERException("RDN must have at least 1 element.");			
			//------------------------------------------------- 
			return new RelativeDistinguishedName(val);
		}
	}
}
