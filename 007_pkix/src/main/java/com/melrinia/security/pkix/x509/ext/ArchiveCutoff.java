/*
 * Wraps a single generalized time as an extension value. The time is either decoded from the
 * content of an Extension whose OID matches OID or supplied directly, and getExtension encodes it
 * back. The field is final, so an instance cannot change once built, and equality and hash depend
 * only on that time.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

public class ArchiveCutoff extends BaseExtension {
	private final ASN1GeneralizedTime time;
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.6");

	public ArchiveCutoff(Extension extension) throws InvalidBERException {
		super(extension, ArchiveCutoff.class, OID);
		// The whole extension content is read as one generalized time value, and decoding problems
		// leave through the declared InvalidBERException.
		time = ASN1GeneralizedTime.getInstance(extension.getContent());
	}

	public ArchiveCutoff(ASN1GeneralizedTime time) {
		super (ArchiveCutoff.class);
		debug("time = " + time);
		PKIXUtils.verifyNotNull(time);
		this.time = time;
	}
	
	public ASN1GeneralizedTime getTime() {
		return time;
	}

	@Override
	public Extension getExtension(boolean critical) {
		// Re-encodes the stored time, so an instance decoded from an extension produces content
		// rebuilt from the decoded value.
		return buildExtension(OID, critical, time.encode());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((time == null) ? 0 : time.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ArchiveCutoff other = (ArchiveCutoff) obj;
		if (time == null) {
			if (other.time != null) return false;
		} else if (!time.equals(other.time)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "ArchiveCutoff [time=" + time + "]";
	}
}
