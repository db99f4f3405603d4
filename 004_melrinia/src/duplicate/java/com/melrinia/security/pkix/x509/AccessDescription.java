/*
 * Holds one access method identifier paired with a general name, and writes them as a two-element
 * sequence with the method first, under whatever tag the caller passes. Both values are required
 * at construction, and no member shown here changes them afterwards. So every encoding of an
 * instance has the same order and content. The static TEMPLATE is the decoder that parsers are
 * given for this structure.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * AccessDescription  ::=  SEQUENCE {
 *           accessMethod          OBJECT IDENTIFIER,
 *           accessLocation        GeneralName  }
 * </pre>
 */
public class AccessDescription extends SequenceEncodable 
{
	private ASN1ObjectIdentifier accessMethod;
	
	private GeneralName accessLocation;

	public static final ASN1Decoder TEMPLATE = new AttributeTemplate();
	
	public AccessDescription(ASN1ObjectIdentifier accessMethod,GeneralName accessLocation) 
	{
		super(AccessDescription.class);
		
		debug("accessMethod = " + accessMethod+", accessLocation = "+accessLocation);
		
		// Both values go through the null check before they are stored, which lets encode add them
		// unconditionally.
		PKIXUtils.verifyNotNull(accessMethod,accessLocation);
		
		this.accessMethod = accessMethod;
		this.accessLocation = accessLocation;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException 
	{
		// The method identifier must come before the location to match the SEQUENCE definition
		// above.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(accessMethod);
		seq.addElement(accessLocation);
		
		seq.encode(tag, out);
	}

	@Override
	public String toString() 
	{
		return "AccessDescription [accessMethod=" + accessMethod + ", accessLocation=" + accessLocation+"]";
	}
	
	
}
