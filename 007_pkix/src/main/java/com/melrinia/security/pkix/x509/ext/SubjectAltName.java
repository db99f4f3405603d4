package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.GeneralName;
import com.melrinia.security.pkix.x509.GeneralNames;

/**
 * Represents 'SubjectAltName' extension to {@link X509Certificate}. 
 * 
 */
public class SubjectAltName extends AlternativeName {

	/**
	 * SubjectAltName extension OID.
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.17");

	
	/**
	 * Constructs a new extension from {@link GeneralName} value.
	 * @param value value of the 'SubjectAltName' extension.
	 */
	public SubjectAltName(GeneralName value) {
		// Builds the names from a single GeneralName through the base class.
		super(value);
	}

	/**
	 * Decodes names from extension.
	 * @param ext source {@link Extension}
	 * @throws PKIXException if decoding problem occurs 
	 */
	public SubjectAltName(Extension ext) throws PKIXException {
		super(ext, OID);
		// Replaces the names with the decoded GeneralNames. getExtension encodes this same field.
		this.names = GeneralNames.getInstance(ext.getContent());
	}

	/* (non-Javadoc)
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	@Override
	public Extension getExtension(boolean critical) {
		return buildExtension(OID, critical, names.encode());
	}
	
}
