/*
 * Common base for the extension wrappers. One constructor checks that a decoded Extension carries
 * the expected OID before the subclass reads its content, and the other serves values built from
 * scratch. buildExtension wraps encoded content bytes in an octet string inside a new Extension.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.pkix.log.DebugLogger;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

public abstract class BaseExtension extends DebugLogger {
	public BaseExtension(Extension extension, Class<?> c, ASN1ObjectIdentifier oid) {
		super(c);
		this.debug("EXTENSION = " + extension);
		PKIXUtils.verifyNotNull(extension);
		ASN1ObjectIdentifier current = extension.getOID();
		if (!oid.equals(current)) {
			throw new IllegalArgumentException(
					String.format("Illegal extension. Expected %s, found %s",
							oid, current));
		}
	}
	
	public BaseExtension(Class<?> c) {
		super(c);
	}

	public abstract Extension getExtension(boolean critical);
	
	protected Extension buildExtension(ASN1ObjectIdentifier oid, boolean critical, byte[] content) {
		this.debug("CRITICAL = " + critical);
		ASN1OctetString octets = new ASN1OctetString(content);
		return new Extension(oid, critical, octets);
	}
}
