package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.log.LogParam;
import com.melrinia.security.pkix.x509.Extension;

import java.util.Date;

/**
 * Represents 'PrivateKeyUsagePeriod' Certificate extension.
 * 
 */

public class PrivateKeyUsagePeriod extends BaseExtension {

	/**
	 * Either date may be null, when it is absent from decoded content or not yet set. getExtension
	 * omits null dates.
	 */
	private Date notBefore;
	private Date notAfter;
	
	/**
	 * PrivateKeyUsagePeriod extension's OID.
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.16");

	/**
	 * A SEQUENCE of two optional, explicitly tagged GeneralizedTime values: [0] is notBefore and
	 * [1] is notAfter.
	 */
	private static final ASN1Sequence.Template TEMPLATE;

	static {
		TEMPLATE = new ASN1Sequence.Template();
		TEMPLATE.addOptionalElement(new ASN1Explicit.Template(ASN1Tag.get(0L),
				ASN1GeneralizedTime.TEMPLATE));
		TEMPLATE.addOptionalElement(new ASN1Explicit.Template(ASN1Tag.get(1L),
				ASN1GeneralizedTime.TEMPLATE));
	}



	/**
	 * Decodes dates from Extension encoding. 
	 * @param ext - Extension.
	 * @throws InvalidBERException  
	 */
	public PrivateKeyUsagePeriod(Extension ext) throws InvalidBERException{ 
		super(ext, PrivateKeyUsagePeriod.class, OID);

        ASN1Sequence sequence = ASN1Sequence.getInstance(TEMPLATE, ext.getContent());

        // An absent optional element shows up as null at its position, so index 0 is always [0]
        // and index 1 always [1], whichever ones are present.
        if (sequence.elementAt(0) != null) {
            ASN1Explicit explTag = (ASN1Explicit) sequence.elementAt(0);
            // Unwraps the explicit tag to reach the GeneralizedTime.
            ASN1GeneralizedTime t = (ASN1GeneralizedTime) explTag.getContent();
            
            this.notBefore = t.toDate();
        }
        if (sequence.elementAt(1) != null) {
            ASN1Explicit explTag = (ASN1Explicit) sequence.elementAt(1);
            ASN1GeneralizedTime t = (ASN1GeneralizedTime) explTag.getContent();

            this.notAfter = t.toDate();
        }
        
        debug(LogParam.form("notBefore=" + notBefore + ", notAfter=" + notAfter));

	}

	/**
	 * Leaves both dates null until the setters are called. Encoding then produces an empty
	 * sequence.
	 */
	public PrivateKeyUsagePeriod() {
		super(PrivateKeyUsagePeriod.class);
	}
	
	/**
	 * Returns the value of an extension defined notBefore date from the privateKeyUsagePeriod
	 * @return notBefore date
	 */
	public Date getNotBefore()
	{
		// Returns a copy so callers cannot change the stored Date.
		return notBefore == null ? null : new Date(notBefore.getTime());
	}

	/**
	 * Sets the value of an extension defined notBefore date from the privateKeyUsagePeriod
	 * @param notBefore notBefore date
	 */
	public void setNotBefore(Date notBefore)
	{
		debug("notBefore=" + notBefore);
		
		// Stores a copy so later changes to the caller's Date have no effect here.
		this.notBefore = new Date(notBefore.getTime());
	}	

	/**
	 * Returns the value of an extension defined notAfter date from the privateKeyUsagePeriod
	 * @return notAfter date
	 */
	public Date getNotAfter()
	{
		return notAfter == null ? null : new Date(notAfter.getTime());
	}
	
	/**
	 * Sets the value of an extension defined notAfter date from the privateKeyUsagePeriod
	 * @param notAfter date
	 */
	public void setNotAfter(Date notAfter)
	{
		debug("notAfter=" + notAfter);
		
		this.notAfter = new Date(notAfter.getTime());
	}	
	
	/* (non-Javadoc)
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	@Override
	public Extension getExtension(boolean critical) {
		
		ASN1Sequence sequence = new ASN1Sequence();
		// Each date is written only when present. The tags 0 and 1 let a decoder tell which one it
		// is when only one is present.
		if ( notBefore != null) {
			ASN1GeneralizedTime generalizedTime= new ASN1GeneralizedTime(notBefore);
			sequence.addElement(new ASN1Explicit(ASN1Tag.get(0L), generalizedTime));
		}
		if ( notAfter != null) {
			ASN1GeneralizedTime generalizedTime = new ASN1GeneralizedTime(notAfter);
			sequence.addElement(new ASN1Explicit(ASN1Tag.get(1L), generalizedTime));
		}

		return buildExtension(OID, critical, sequence.encode());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((notAfter == null) ? 0 : notAfter.hashCode());
		result = prime * result
				+ ((notBefore == null) ? 0 : notBefore.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PrivateKeyUsagePeriod other = (PrivateKeyUsagePeriod) obj;
		if (notAfter == null) {
			if (other.notAfter != null)
				return false;
		} else if (!notAfter.equals(other.notAfter))
			return false;
		if (notBefore == null) {
			if (other.notBefore != null)
				return false;
		} else if (!notBefore.equals(other.notBefore))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "PrivateKeyUsagePeriod [notBefore=" + notBefore + ", notAfter="
				+ notAfter + "]";
	}
	
}
