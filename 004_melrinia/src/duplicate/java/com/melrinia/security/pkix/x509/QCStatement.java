/*
 * Holds a statement identifier, required at construction, and a statement value set afterwards,
 * and writes them as a sequence under the caller's tag. The value goes through addOptional rather
 * than addElement, the path meant for a possibly absent element.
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
 * 
 * QCStatement ::= SEQUENCE {
 *		statementId	OBJECT IDENTIFIER,
 *		statementInfo ASN1Object OPTIONAL }
 * 
 */
public class QCStatement extends SequenceEncodable
{
	private ASN1ObjectIdentifier statementId;

	private ASN1Object statementInfo;
	
	public static final ASN1Decoder TEMPLATE = new ExtensionTemplate(); 
	
	public QCStatement(ASN1ObjectIdentifier statementId) 
	{
		super(QCStatement.class);
		
		debug("statementId = " + statementId);
		
		PKIXUtils.verifyNotNull(statementId);
		
		this.statementId = statementId;
	}

	/**
	 * There is no null check here, unlike the constructor, so null is accepted for the optional
	 * statement value.
	 */
	public final void setStatementInfo(ASN1Object statementInfo)
	{
		debug("statementInfo = " + statementInfo);
		
		this.statementInfo = statementInfo;
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException 
	{
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(statementId);
		// statementInfo stays null until setStatementInfo is called, so this may be reached with
		// no value set.
		seq.addOptional(statementInfo);
		
		seq.encode(tag, out);
	}

	@Override
	public String toString() 
	{
		return "QCStatement [statementId=" + statementId + ", statementInfo=" + statementInfo + "]";
	}
	
}
