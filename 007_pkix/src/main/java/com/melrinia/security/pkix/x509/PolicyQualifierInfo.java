package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One policy qualifier: an identifier and a qualifier whose type depends on that identifier; both
 * are required.
 */
public class PolicyQualifierInfo extends AbstractASN1Sequence {
	/**
	 *<pre>
	 *  		PolicyQualifierInfo ::= SEQUENCE {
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
	//1. policyQualifierId  		PolicyQualifierId,
	private final ASN1ObjectIdentifier policyQualifierId;
	//2. qualifier               ANY DEFINED BY policyQualifierId }
	private final ASN1Any qualifier;
	//---------------------------------------------------------------------
	public PolicyQualifierInfo(
		ASN1ObjectIdentifier policyQualifierId,ASN1Any qualifier
	){
		super(PolicyQualifierInfo.class);
		debug("policyQualifierId="+policyQualifierId+", qualifier="+qualifier);
		// Both fields are final and required, so a null in either is rejected here rather than
		// failing later during encode.
		PKIXUtils.verifyNotNull(policyQualifierId,qualifier);
		//1. policyQualifierId  		PolicyQualifierId,
		this.policyQualifierId = policyQualifierId;
		//2. qualifier               ANY DEFINED BY policyQualifierId }
		this.qualifier = qualifier;	
	}

	public ASN1ObjectIdentifier getPolicyQualifierId(){
		return this.policyQualifierId;
	}

	public ASN1Any getQualifier(){
		return this.qualifier;
	}
	//--------------------------------------------------------------------------------	
	/**
	 * TEMPLATE
	 */
	public static final ASN1Template TEMPLATE = new PolicyQualifierInfoTemplate();
	//--------------------------------------------------------------------------------	
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
        //1. policyQualifierId  		PolicyQualifierId,
		seq.addElement(this.policyQualifierId);
        //2. the appropriate qualifier
		seq.addElement(this.qualifier);
   		//---------------------------------------------------------------------		 		
		seq.encode(tag, out);
	}
	/**
	 * 
	 * @param value
	 * @return
	 * @throws PKIXException
	 */
	public static PolicyQualifierInfo getInstance(byte[] value) 
		throws PKIXException {
		try {
			return (PolicyQualifierInfo)ASN1Util.decode(TEMPLATE, value);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1,e);
		}
	}

	public String toString(){
		return new StringBuilder("PolicyQualifierInfo [")
		.append("policyQualifierId=").append(policyQualifierId)
		.append(", qualifier=").append(qualifier)
		.append("]").toString();
	}
	//----------------------------------------------------------------------------------
	private final static class PolicyQualifierInfoTemplate extends AbstractTemplateSequence {
		public PolicyQualifierInfoTemplate(){
			super();
			//1. policyQualifierId
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			//2. the appropriate qualifier
			seqt.addElement(ASN1Any.TEMPLATE);
		}
		//--------------------------------------------------------------------
		// decoding
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1.ASN1Tag, java.io.InputStream)
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag,in);	
			//1. policyQualifierId
			ASN1ObjectIdentifier policyQualifierId = (ASN1ObjectIdentifier)seq.elementAt(0);
			//2. the appropriate qualifier
			ASN1Any qualifier = (ASN1Any)seq.elementAt(1);
			//--------------------------------
			return new PolicyQualifierInfo(policyQualifierId,qualifier);
		}
	}
}
