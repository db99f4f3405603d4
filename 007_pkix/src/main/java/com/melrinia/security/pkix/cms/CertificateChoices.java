package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.pkix.x509.AttributeCertificate;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * CMS 	-> {@link AbstractASN1Choice}<br>
 * <pre>
 * CertificateChoices ::= CHOICE {
 *    certificate Certificate,
 *    v2AttrCert [2] AttributeCertificateV2,
 *    other [3] OtherCertificateFormat }
 * </pre>
 * 
 * 
 */
public class CertificateChoices extends AbstractASN1Choice
{	
    /**
     * The <code>Type</code> enum defines possible type
     * of CertificateChoices.
     */
    static public enum Type
    {
        /**
         * Each constant matches one CHOICE alternative. getTag and the template's decode both map
         * constants to tags, so adding a constant means updating both.
         */
        CERTIFICATE,
        V2ATTR_CERT,
        OTHER
    }
    
	private final Type type;
	static public final ASN1Template TEMPLATE = new CertificateChoicesTemplate();
	
	/**
	 * @return The {@link Type} of this certificate choice
	 */
	public Type getType()
	{ return type; }
	
	/**
	 * The type must agree with the runtime class of value, because the typed getters cast value
	 * according to type.
	 */
	CertificateChoices(Type type, ASN1Value value)
	{
		super(CertificateChoices.class, value);
		this.type = type;		
	}
	
	/**
	 * Creates an instance of a CertificateChoices based on the
	 * given information specified within the certificate.
	 * 
	 * @param certificate - {@link Certificate}
	 * the information about certificate.
	 * 
	 * @return - new {@link CertificateChoices} instance which
	 * contains specified information. 
	 */
	static public CertificateChoices getInstanceCertificate(
			Certificate certificate)
	{ return new CertificateChoices(Type.CERTIFICATE, certificate); }
	
	/**
	 * Creates an instance of a CertificateChoices based on the
	 * given information specified within the certificate.
	 * 
	 * @param attributeCertificate - {@link AttributeCertificate}
	 * the information about certificate.
	 * 
	 * @return - new {@link CertificateChoices} instance which
	 * contains specified information. 
	 */
	static public CertificateChoices getInstanceV2AttrCert(
			AttributeCertificate attributeCertificate)
	{ return new CertificateChoices(Type.V2ATTR_CERT, attributeCertificate); }
	
	/**
	 * Creates an instance of a CertificateChoices based on the
	 * given information specified within the certificate.
	 * 
	 * @param otherCertificateFormat - {@link OtherCertificateFormat}
	 * the information about certificate.
	 * 
	 * @return - new {@link CertificateChoices} instance which
	 * contains specified information. 
	 */
	static public CertificateChoices getInstanceUnknownInfo(
			OtherCertificateFormat otherCertificateFormat)
	{ return new CertificateChoices(Type.OTHER, otherCertificateFormat); }
	
	/**
	 * Create new instance of CertificateChoices from
	 * given byte array with DER implementation of CertficateChoices.
	 * 
	 * @param encoding - byte[] which contains DER implemantation
	 * of CMS/CertificateChoices.
	 * 
	 * @return - builded {@link CertificateChoices} instance.
	 * 
	 * @throws PKIXException if {@link InvalidBERException} is
	 * occured.
	 */
	static public CertificateChoices getInstance(byte[] encoding)
	throws PKIXException
	{
		try {
			// Parse errors are reported as PKIXException with code 2, the same code used by
			// ContentInfo and DigestedData.
			return (CertificateChoices)ASN1Util.decode(TEMPLATE, encoding);
		}
		catch(InvalidBERException e)
		{ throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e); }
	}	

	@Override
	public ASN1Tag getTag() {
		ASN1Tag tag;
		// CERTIFICATE has no tag of its own and uses Certificate.TAG. The other two alternatives
		// use tag numbers 2 and 3, as in the ASN.1 definition.
		switch( type ) {
		case CERTIFICATE:
			tag = Certificate.TAG;
			break;
		case V2ATTR_CERT:
			tag = ASN1Tag.get((long)2);
			break;
		default:
			// Any type besides the first two must be OTHER.
			Assert.debugAssert( type == Type.OTHER ); 			
			tag = ASN1Tag.get((long)3);
			break;
		}
    	return tag;
	}

	/**
	 * @return - {@link Certificate} which is contained in
	 * this certificate choice.
	 * 
	 * @return - null if the type is not equals
	 * {@link Type#CERTIFICATE}
	 */
	public Certificate getCertificate()
	{ return type == Type.CERTIFICATE ? (Certificate)this.value : null; }
	
	/**
	 * @return - {@link AttributeCertificate} which is contained in
	 * this certificate choice.
	 * 
	 * @return - null if the type is not equals
	 * {@link Type#V2ATTR_CERT}
	 */
	public AttributeCertificate getV2AttrCert()
	{ return type == Type.V2ATTR_CERT ?
			(AttributeCertificate)this.value : null; }
	
	/**
	 * @return - {@link OtherCertificateFormat} which is contained in
	 * this certificate choice.
	 * 
	 * @return - null if the type is not equals
	 * {@link Type#OTHER}
	 */
	public OtherCertificateFormat getOther()
	{ return type == Type.OTHER ?
			(OtherCertificateFormat)this.value : null; }
	
	/**
	 * @return - true if this certificate choice carries the information
	 * about certificate, false - otherwise. 
	 */
	public boolean isCertificate() 
	{ return type == Type.CERTIFICATE ? true : false; }
	
	/**
	 * @return - true if this certificate choice carries the information
	 * about attribute certificate, false - otherwise. 
	 */
	public boolean isV2AttrCert()
	{ return type == Type.V2ATTR_CERT ? true : false; }
	
	/**
	 * @return - true if this certificate choice carries the information
	 * about certificate, which is not standart, false - otherwise. 
	 */
	public boolean isOther()
	{ return type == Type.OTHER ? true : false; }
	
    static private final class CertificateChoicesTemplate
    extends AbstractASN1Choice.AbstractTemplateChoice
    {
        public CertificateChoicesTemplate()
        {
            // The certificate alternative is added untagged, so it is recognised by its own tag.
            // The tagged alternatives 2 and 3 must match getTag.
            choicet.addElement(Certificate.TEMPLATE);
            choicet.addElement(ASN1Tag.get(2L), AttributeCertificate.TEMPLATE);
            choicet.addElement(ASN1Tag.get(3L), OtherCertificateFormat.TEMPLATE);
        }

        final public ASN1Value decode(InputStream is)
        throws InvalidBERException, IOException
        {
            ASN1Choice result = (ASN1Choice)choicet.decode(is);
            Type type;
            // Only tag numbers 2 and 3 select the tagged alternatives. Any other number, including
            // the certificate's own tag, is read as CERTIFICATE.
            switch((int)result.getTag().getNum())
            {
            case 2:
                type = Type.V2ATTR_CERT;
                break;
            case 3:
                type = Type.OTHER;
                break;
            default:
                type = Type.CERTIFICATE;
                break;
            }                
            // The choice wrapper is dropped. Only the selected inner value is kept, and its
            // alternative is recorded in type.
            final ASN1Value value = result.getValue();
            return new CertificateChoices(type, value);            
        }         
    }
}
