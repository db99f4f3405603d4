package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One PolicyInformation from a certificate policies extension: a required policy identifier and an
 * optional list of qualifiers.
 */
public class PolicyInformation extends AbstractASN1Sequence {
	/**
	 *<pre>
     *   id-ce-certificatePolicies OBJECT IDENTIFIER ::=  { id-ce 32 }
	 *   		
	 *  	certificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
	 *  
	 *  	PolicyInformation ::= SEQUENCE {
	 *  		policyIdentifier  	CertPolicyId,
	 *  		policyQualifiers 	SEQUENCE SIZE (1..MAX) OF
	 *  				PolicyQualifierInfo OPTIONAL }
	 *  
	 *	CertPolicyId ::= OBJECT IDENTIFIER
     *   
	 *  	PolicyQualifierInfo ::= SEQUENCE {
	 *  		policyQualifierId  		PolicyQualifierId,
	 *  		qualifier               ANY DEFINED BY policyQualifierId }
	 *  
	 *  	-- policyQualifierIds for Internet policy qualifiers
	 *  
	 *  	id-qt          OBJECT IDENTIFIER ::=  { id-pkix 2 }
	 *  	id-qt-cps      OBJECT IDENTIFIER ::=  { id-qt 1 }
	 *  	id-qt-unotice  OBJECT IDENTIFIER ::=  { id-qt 2 }
	 * 
	 * 	PolicyQualifierId ::=
	 *        OBJECT IDENTIFIER ( id-qt-cps | id-qt-unotice )
     * 
	 * 	Qualifier ::= CHOICE {
     *      	cPSuri           CPSuri,
	 *      	userNotice       UserNotice }
     
	 *  	CPSuri ::= IA5String
     
	 *  	UserNotice ::= SEQUENCE {
	 *  		noticeRef        NoticeReference OPTIONAL,
	 *  		explicitText     DisplayText OPTIONAL}
     
	 *  	NoticeReference ::= SEQUENCE {
	 *  		organization     DisplayText,
	 *  		noticeNumbers    SEQUENCE OF INTEGER }
     
	 *		DisplayText ::= CHOICE {
	 *  		ia5String        IA5String      (SIZE (1..200)),
	 *  		visibleString    VisibleString  (SIZE (1..200)),
	 *  		bmpString        BMPString      (SIZE (1..200)),
	 *  		utf8String       UTF8String     (SIZE (1..200)) }
	 *</pre>
	 */
	//Attributes
	//1. policyIdentifier  	CertPolicyId,
	private ASN1ObjectIdentifier policyIdentifier;
	//2. policyQualifiers 	SEQUENCE SIZE (1..MAX) OF
	private PolicyQualifiers policyQualifiers;

	public PolicyInformation(ASN1ObjectIdentifier policyIdentifier){
		super(PolicyInformation.class);
		//------------------------------------------------------------
		debug("policyIdentifier=" + policyIdentifier);
		// Only this constructor checks for null; setPolicyIdentifier does not, so a later set can
		// still leave the field null.
		PKIXUtils.verifyNotNull(policyIdentifier);
		this.policyIdentifier = policyIdentifier;
	}
	/**
	 * 
	 * @param policyIdentifier
	 */
	public void setPolicyIdentifier(ASN1ObjectIdentifier policyIdentifier){
		this.policyIdentifier = policyIdentifier;
	}

	public ASN1ObjectIdentifier getPolicyIdentifier(){
		return this.policyIdentifier;
	}

	/**
	 * Null is allowed and means no qualifiers; encode then leaves the field out.
	 */
	public void setPolicyQualifiers(PolicyQualifiers policyQualifiers){
		this.policyQualifiers = policyQualifiers;
	}

	public PolicyQualifiers getPolicyQualifiers(){
		return this.policyQualifiers;
	}
	//--------------------------------------------------------------------------------	
	/**
	 * TEMPLATE
	 */
	public static final ASN1Template TEMPLATE = new PolicyInformationTemplate();
	//--------------------------------------------------------------------------------	
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
        //1. policyIdentifier  	CertPolicyId,
		seq.addElement(this.policyIdentifier);
        //2. policyQualifiers
		seq.addOptionalElement(this.policyQualifiers);
   		//---------------------------------------------------------------------		 		
		seq.encode(tag, out);
	}

	public String toString(){
		return new StringBuilder("PolicyInformation [")
		.append("policyIdentifier=").append(policyIdentifier)
		.append(", policyQualifiers=").append(policyQualifiers)
		.append("]").toString();
	}
	//----------------------------------------------------------------------------------
	private final static class PolicyInformationTemplate extends AbstractTemplateSequence{
		/*-------------------------------------------------------------------------------------*/	
		public PolicyInformationTemplate(){
			super();
	        //1. policyIdentifier  	CertPolicyId,
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
	        //2. policyQualifiers
			seqt.addOptionalElement(PolicyQualifiers.TEMPLATE);
		}
		//--------------------------------------------------------------------
		// decoding
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1.ASN1Tag, java.io.InputStream)
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			// Positions follow the template: 0 is the identifier, 1 is the optional qualifiers.
			ASN1Sequence seq = getSequence(tag,in);	
			//1. policyIdentifier
			ASN1ObjectIdentifier policyIdentifier = (ASN1ObjectIdentifier)seq.elementAt(0);
			//2. policyQualifiers
			PolicyQualifiers policyQualifiers = (PolicyQualifiers)seq.elementAt(1);
			//----------------------------------------------
			PolicyInformation val = new PolicyInformation(policyIdentifier);
			//2. policyQualifiers
			val.setPolicyQualifiers(policyQualifiers);
			//----------------------------------------------
			return val;
		}
	}
}
