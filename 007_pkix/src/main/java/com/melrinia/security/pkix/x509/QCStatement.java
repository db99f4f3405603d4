/*
 * Represents a qualified-certificate statement: a required statement identifier plus optional
 * statement information of any type. The identifier is checked for null in both the constructor
 * and its setter. The information may be set to null at any time. Decoding goes through the nested
 * template, which reads two positions, builds the object from the identifier and then calls the
 * information setter. encode and the template must therefore keep the same element order.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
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

public class QCStatement extends AbstractASN1Sequence {
	/**
	 *<pre>
	 *  QCStatement ::= SEQUENCE {
      	statementId        QC-STATEMENT.&amp;id({SupportedStatements}),
      	statementInfo      QC-STATEMENT.&amp;Type({SupportedStatements}{&#64;statementId})
      	OPTIONAL }

   QC-STATEMENT ::= TYPE-IDENTIFIER
	 *</pre>
	 */
	//Attributes
	//1. statementId
	private ASN1ObjectIdentifier statementId;
	// statementInfo
	private ASN1Any statementInfo;
	//-------------------------------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	public QCStatement(ASN1ObjectIdentifier statementId){
		super(QCStatement.class);
		debug("statementId = "+statementId);
		// The identifier is mandatory in a statement, so it is checked before being stored;
		// setStatementId applies the same check to replacements.
		PKIXUtils.verifyNotNull(statementId);
		//----------------------------------------------------
		this.statementId = statementId;
	}
	/**
	 * 
	 * @param statementId
	 */
	public void setStatementId(ASN1ObjectIdentifier statementId){
		debug("statementId = "+statementId);
		PKIXUtils.verifyNotNull(statementId);
		//------------------------------------
		this.statementId = statementId;
	}

	public ASN1ObjectIdentifier getStatementId(){
		return this.statementId;
	}
	/**
	 * 
	 * @param statementInfo
	 */
	public void setStatementInfo(ASN1Any statementInfo){
		// Unlike the identifier setter, no null check is made here, so the information can be
		// cleared at any time.
		debug("statementInfo = "+statementInfo);
		//-------------------------------------
		this.statementInfo = statementInfo;
	}

	public ASN1Any getStatementInfo(){
		return this.statementInfo;
	}
	//-------------------------------------------------------------------------------------------------
	/**
	 * TEMPLATE
	 */
	public static final ASN1Template TEMPLATE = new QCStatementTemplate();
	//--------------------------------------------------------------------------------	
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		// The identifier goes first, then the information; the information goes through
		// addOptionalElement because it may be null here.
		ASN1Sequence seq = new ASN1Sequence();
        //1. statementId
		seq.addElement(this.statementId);
        //2. statementInfo
		seq.addOptionalElement(this.statementInfo);
   		//---------------------------------------------------------		 		
		seq.encode(tag, out);
	}

	public String toString(){
		return new StringBuilder("QCStatement [")
		.append("statementId=").append(statementId)
		.append(", ")
		.append("statementInfo=").append(statementInfo)
		.append("]").toString();
	}
	//---------------------------------------------------------------------------------------
	private final static class QCStatementTemplate extends AbstractTemplateSequence{
		/**
		 * The second entry is marked optional, matching the OPTIONAL statementInfo in the ASN.1
		 * definition above.
		 */
		public QCStatementTemplate(){
			super();
			//1. statementId
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			//2. statementInfo
			seqt.addOptionalElement(ASN1Any.TEMPLATE);
		}
		//--------------------------------------------------------------------
		// decoding
		/* (non-Javadoc)
		 * @see com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1.ASN1Tag, java.io.InputStream)
		 */
		public final ASN1Value decode(ASN1Tag tag,InputStream in) 
			throws IOException, InvalidBERException {
			// Element 0 is the identifier and element 1 the information; whatever seq.elementAt(1)
			// returns is passed to setStatementInfo, which accepts null.
			ASN1Sequence seq = getSequence(tag,in);	
			//1. statementId
			ASN1ObjectIdentifier statementId = (ASN1ObjectIdentifier)seq.elementAt(0);
			//2. statementInfo
			ASN1Any statementInfo = (ASN1Any)seq.elementAt(1);
			//-------------------------------------------------
			QCStatement val = new QCStatement(statementId);
			//2. statementInfo
			val.setStatementInfo(statementInfo);
	        //--------------------------------------------------------
			return val;
		}
	}
}
