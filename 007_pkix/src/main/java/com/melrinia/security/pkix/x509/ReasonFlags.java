/*
 * Represents the reason flags of a CRL distribution point as a BitSet whose positions are the
 * indexes of ReasonBits constants. Flags come from ReasonBits values, from a decoded ASN1BitString
 * or from setBit, and getBit reads them by the same index. encode turns the set into a BIT STRING
 * whose length is BitSet.length(), the highest set bit plus one. For example, bits 1 and 4 give a
 * length of 5, and an empty set gives 0. The nested template decodes a BIT STRING, under the given
 * tag or the BIT STRING tag by default, back into this class.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.log.PKIXLogger;
import com.melrinia.security.pkix.log.PKIXLoggerFactory;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

public class ReasonFlags extends AbstractASN1Primitive{
	/**
	 *<pre>
	 *   CRLReason ::= ENUMERATED {
     *		unspecified           (0),
     *		keyCompromise        (1),
     *		cACompromise         (2),
     *		affiliationChanged    (3),
     *		superseded           (4),
     *		cessationOfOperation (5),
     *		certificateHold      (6),
     *		removeFromCRL        (8),
     *		privilegeWithdrawn   (9),
     *		aACompromise        (10) }
     
 	 *</pre>
	 */
	//tag
	public static final ASN1Tag TAG = ASN1BitString.TAG;
    //Attributes
	//1. CRL reason bits
	private final BitSet bitSet;
	
	/**
	 * TEMPLATE
	 */
	public static final ASN1Template TEMPLATE = new ReasonFlagsTemplate();

	/**
	 * Shared by all instances for the debug output of the constructors and bit accessors.
	 */
	private final static PKIXLogger logger = PKIXLoggerFactory.getLogger(ReasonFlags.class);
	/**
	 * @param bits
	 */
	public ReasonFlags(ReasonBits... bits){
		bitSet = new BitSet();
		bitSet.clear();
		// Each given constant sets the bit at its index; for example, KEY_COMPROMISE and
		// SUPERSEDED set bits 1 and 4, and passing no constants leaves every bit clear.
		for(ReasonBits b:bits)
			bitSet.set(b.getIndex(),true);
	}
	/**
	 * 
	 * @param string
	 */
	public ReasonFlags(ASN1BitString string){
		logger.debug("bits = "+string);
		// The BitSet is taken from the decoded bit string, so its positions follow the bit
		// string's own numbering.
		PKIXUtils.verifyNotNull(string);
		//---------------------------------------
		bitSet = string.toBitSet();
	}
	/**
	 * 
	 * @param bit
	 * @param value
	 */
	public void setBit(ReasonBits bit,boolean value){
		// Writes the bit at bit.getIndex(); a null bit throws NullPointerException when getIndex
		// is called, and getBit behaves the same way.
		logger.debug("bit = "+bit+", state = "+value);
		//----------------------------------------
		bitSet.set(bit.getIndex(),value);
	}
	/**
	 * 
	 * @param bit
	 */
	public boolean getBit(ReasonBits bit){
		logger.debug("bit = "+bit);
		//----------------------------------------
		return bitSet.get(bit.getIndex());
	}
	//--------------------------------------------------------------------------------	
	/*
	 * (non-Javadoc)
	 * @see com.melrinia.security.asn1.ASN1Value#getTag()
	 */
	public ASN1Tag getTag() {
		// The tag is the BIT STRING tag, so untagged reason flags encode and match like a plain
		// BIT STRING.
		return TAG;
	}
	/**
	 * 
	 * @param value
	 * @return
	 * @throws PKIXException
	 */
	public static ReasonFlags getInstance(byte[] value) 
		throws PKIXException {
		try {
			return (ReasonFlags)ASN1Util.decode(TEMPLATE, value);
		} catch (InvalidBERException e) {
			// Decoding errors reported as InvalidBERException are rethrown as a PKIXException with
			// the INCORRECT_DECODING_ASN1 code, keeping the original as the cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1,e);
		}
	}
	//--------------------------------------------------------------------------------	
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		/*
		DistributionPoint ::= SEQUENCE {
		 *        distributionPoint       [0]     DistributionPointName OPTIONAL,
		 *        reasons                 [1]     ReasonFlags OPTIONAL,
		 *        cRLIssuer               [2]     GeneralNames OPTIONAL }
		 */
		//----------------------------------------------------------------------------------		
		ASN1BitString string = new ASN1BitString(
			this.bitSet,this.bitSet.length()
		);
		//-----------------------------------------------------------------------------------
		string.encode(tag,out);
	}	

	public String toString(){
		return new StringBuilder("ReasonFlags [")
		.append("bits=").append(bitSet)
		.append("]").toString();
	}
	//----------------------------------------------------------------------------------
	private final static class ReasonFlagsTemplate implements ASN1Template {
		//bit string template
		private final ASN1Template bitStringTemplate = ASN1BitString.TEMPLATE;
		
		public ReasonFlagsTemplate(){ 
			super();
		}
        //-------------------------------------------------------------------------
		// common part
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#tagMatch(com.melrinia.security.asn1.ASN1Tag)
		 */
		public final boolean tagMatch(ASN1Tag tag) {
		    // Only the BIT STRING tag matches here; another tag can still be supplied to
		    // decode(tag, in), which passes it on to the bit string template.
		    return TAG.equals(tag);
		}
		//--------------------------------------------------------------------
		// decoding
		public final ASN1Value decode(InputStream in) 
			throws IOException, InvalidBERException {
			// Without a tag argument the value is read as a universal BIT STRING, since TAG is
			// ASN1BitString.TAG.
			return decode(ReasonFlags.TAG,in);
		}

		/**
		 * The bit string template does the actual parsing under the supplied tag, and its result
		 * is then wrapped in a new ReasonFlags.
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
				throws IOException, InvalidBERException {
			/*
			DistributionPoint ::= SEQUENCE {
			 *        distributionPoint       [0]     DistributionPointName OPTIONAL,
			 *        reasons                 [1]     ReasonFlags OPTIONAL,
			 *        cRLIssuer               [2]     GeneralNames OPTIONAL }
			 */
			//GET BASE OBJECT 
			ASN1BitString string = (ASN1BitString)bitStringTemplate.decode(tag,in);
			//-------------------------------------------------------------
			return new ReasonFlags(string);
		}
	}
}
