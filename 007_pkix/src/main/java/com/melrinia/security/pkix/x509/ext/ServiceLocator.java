package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AccessDescription;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.Name;

/**
 * Represents 'ServiceLocator' Certificate extension.
 * 
 */
public class ServiceLocator extends BaseExtension {

	private Name issuer;
	/**
	 * Starts as an empty sequence rather than null, so the locator methods work on a newly built
	 * instance.
	 */
	private ASN1Sequence locator = new ASN1Sequence();

	/**
	 * ServiceLocator extension's OID.
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.7");

	/**
	 * The issuer Name is required. It is followed by an optional SEQUENCE OF AccessDescription.
	 */
	private static final ASN1Sequence.Template TEMPLATE;
	
	static {
		TEMPLATE = new ASN1Sequence.Template();
		TEMPLATE.addElement(Name.TEMPLATE);
		TEMPLATE.addOptionalElement(ASN1Sequence.getSequenceTemplate(AccessDescription.TEMPLATE));
	}

	/**
	 * Construct the extension by issuer value
	 * @param issuer extension issuer
	 */
	public ServiceLocator(Name issuer) {
		super(ServiceLocator.class);
		
		debug("issuer = " + issuer);
		
		PKIXUtils.verifyNotNull(issuer);
		this.issuer = issuer;
	}
	
	/**
	 * Decodes issuer and locator from extension content.
	 * @param extension source extension
	 * @throws InvalidBERException if illegal state of {@link Name} 
	 *                             or locator {@link ASN1Sequence}
	 */
	public ServiceLocator(Extension extension) throws InvalidBERException {
		super(extension, ServiceLocator.class, OID);
		
		ASN1Sequence sequence = ASN1Sequence.getInstance(TEMPLATE, extension.getContent());
		
		// Position 0 is the required issuer, so the template guarantees it is present.
		this.issuer = (Name) sequence.elementAt(0);
		// the locator is optional; keep the empty sequence when it is absent
		if (sequence.elementAt(1) != null) {
			this.locator = (ASN1Sequence) sequence.elementAt(1);
		}
	}

	/**
	 * Returns issuer {@link Name}
	 * @return extension issuer
	 */
	public Name getIssuer() {
		return issuer;
	}

	/**
	 * Replaces issuer {@link Name}
	 * @param issuer extension new issuer 
	 */
	public void setIssuer(final Name issuer) {
		
		debug("issuer = " + issuer);
		
		PKIXUtils.verifyNotNull(issuer);
		this.issuer = issuer;
	}

	/**
	 * Adds {@link AccessDescription} to internal locator sequence 
	 * @param seq access description to add
	 */
	public void addElement(final AccessDescription seq) {
		locator.addElement(seq);
	}

	/**
	 * Returns locator sequence element at specific position
	 * @param i position
	 * @return sequence element
	 */
	public AccessDescription elementAt(final int i) {
		return (AccessDescription) locator.elementAt(i);
	}

	/**
	 * Inserts locator sequence element at specific position
	 * @param seq sequence element to insert
	 * @param i position
	 */
	public void insertElementAt(final AccessDescription seq, final int i) {
		locator.insertElementAt(seq, i);
	}

	/**
	 * Removes locator element at specific position
	 * @param i position
	 */
	public void removeElementAt(final int i) {
		locator.removeElementAt(i);
	}

	/**
	 * Removes all elements from locator 
	 */
	public void removeAllElements() {
		locator.removeAllElements();
	}
	/**
	 * Returns current locator elements count
	 */
	public int size() {
		return locator.size();
	}

	/* (non-Javadoc)
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	public Extension getExtension(boolean critical) {
		ASN1Sequence sequence = new ASN1Sequence();
		// The issuer always comes first, matching position 0 in TEMPLATE.
		sequence.addElement(issuer);
		// An empty locator is left out because the field is optional. Decoding that output leaves
		// the locator empty again, so equals still matches after a round trip.
		if (locator != null && locator.size()>0)
			sequence.addElement(locator);

		return buildExtension(OID, critical, sequence.encode());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((issuer == null) ? 0 : issuer.hashCode());
		result = prime * result + ((locator == null) ? 0 : locator.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ServiceLocator other = (ServiceLocator) obj;
		if (issuer == null) {
			if (other.issuer != null)
				return false;
		} else if (!issuer.equals(other.issuer))
			return false;
		// An absent locator and an empty one both compare as an empty sequence.
		if (locator == null) {
			if (other.locator != null)
				return false;
		} else if (!locator.equals(other.locator))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "ServiceLocator [issuer=" + issuer + ", locator=" + locator
				+ "]";
	}

}
