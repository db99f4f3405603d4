/*
 * Holds the IssuerSerial SEQUENCE from the class comment as an immutable value made of issuer
 * names, a serial INTEGER and an optional issuer UID. The constructor stores the three fields,
 * encode writes them as a SEQUENCE, and the nested template reads the same three slots back into a
 * new instance. getInstance is the byte-array entry point and goes through TEMPLATE, so encode and
 * the template must list elements in the same order for a round trip to hold.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Integer;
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
 * IssuerSerial ::= SEQUENCE {
   issuer         GeneralNames,
   serial         INTEGER,
   issuerUID      BIT STRING OPTIONAL }
 *
 */
public class IssuerSerial extends AbstractASN1Sequence {

	private final GeneralNames	issuer;
	private final ASN1Integer	serialNumber;
	private final ASN1BitString	issuerUID;
	
	/**
	 * Built once when the class loads; getInstance and any enclosing template decode through this
	 * one shared instance.
	 */
	public static final ASN1Template TEMPLATE = new IssuerSerialTemplate();
	
	public IssuerSerial(GeneralNames issuer, ASN1Integer serialNumber, ASN1BitString issuerUID){
		super(IssuerSerial.class);
		
		// issuerUID is left out of the check because it is OPTIONAL and may be null.
		PKIXUtils.verifyNotNull(issuer, serialNumber);
		
		this.issuer = issuer;
		this.serialNumber = serialNumber;
		this.issuerUID = issuerUID;
	}
	
	public GeneralNames getIssuer(){
		return issuer;
	}
	
	public ASN1Integer getSerialNumber(){
		return serialNumber;
	}
	
	public ASN1BitString getIssuerUID(){
		return issuerUID;
	}
	
	public static IssuerSerial getInstance( byte[] b ) throws PKIXException {
		try {
			return (IssuerSerial) ASN1Util.decode(TEMPLATE, b);
			
		} catch (InvalidBERException e) {
			// Decoding failures surface as PKIXException with the INCORRECT_DECODING_ASN1 code,
			// keeping the BER error as the cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(issuer);
		seq.addElement(serialNumber);
		// addOptionalElement is used here so a null issuerUID does not take the place of a
		// required element.
		seq.addOptionalElement(issuerUID);
		seq.encode(tag, out);
	}
	
	private static final class IssuerSerialTemplate extends AbstractTemplateSequence {
		public IssuerSerialTemplate() {
			seqt.addElement(GeneralNames.TEMPLATE);            
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addOptionalElement(ASN1BitString.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException {
			ASN1Sequence seq = getSequence(tag, in);
			// Elements are read by template slot, in the order the constructor takes them; the
			// constructor checks only the first two, so whatever slot 2 yields for a missing
			// issuerUID passes.
			return new IssuerSerial( (GeneralNames)seq.elementAt(0), (ASN1Integer) seq.elementAt(1), (ASN1BitString)seq.elementAt(2) );
		}
	}
}
