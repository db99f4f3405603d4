package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

/**
 * Represents 'InvalidityDate' extension to {@link X509CRL}. 
 * 
 */
public class InvalidityDate extends BaseExtension {

	/**
	 * The time-taking constructor and setTime both reject null, so getExtension can encode the
	 * value.
	 */
	private ASN1GeneralizedTime time;
	
	/**
	 * INVALIDITY DATE OID
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.24");

	/**
	 * Constructs the new extension
	 * @param time invalidity date
	 */
	public InvalidityDate(ASN1GeneralizedTime time) {
		super(InvalidityDate.class);
		
		debug("time = " + time);
		
		PKIXUtils.verifyNotNull(time);
		this.time = time;
	}

	
	/**
	 * Decodes {@link ASN1GeneralizedTime} from extension content.
	 * @param extension source extension
	 * @throws InvalidBERException if illegal state of {@link ASN1GeneralizedTime} .
	 */
	public InvalidityDate(Extension extension) throws InvalidBERException {
		super(extension, InvalidityDate.class, OID);
		
		// The extension content is the encoded GeneralizedTime itself, with no enclosing sequence.
		time = ASN1GeneralizedTime.getInstance(extension.getContent());
	}

	/**
	 * Replaces invalidity date value.
	 * @param time invalidity date.
	 */
	public void setTime(ASN1GeneralizedTime time) {
		
		debug("time = " + time);
		
		PKIXUtils.verifyNotNull(time);
		this.time = time;
	}

	/**
	 * Returns invalidity date.
	 * @return invalidity date.
	 */
	public ASN1GeneralizedTime getTime() {
		return time;
	}

	/* (non-Javadoc)
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	@Override
	public Extension getExtension(boolean critical) {
		// Writes the same bare GeneralizedTime that the decoding constructor reads, so a decoded
		// extension re-encodes to the same form.
		return buildExtension(OID, critical, time.encode());
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((time == null) ? 0 : time.hashCode());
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
		InvalidityDate other = (InvalidityDate) obj;
		if (time == null) {
			if (other.time != null)
				return false;
		} else if (!time.equals(other.time))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "InvalidityDate [time=" + time + "]";
	}
	
}
