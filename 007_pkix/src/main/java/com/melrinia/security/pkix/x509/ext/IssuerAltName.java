package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.GeneralName;
import com.melrinia.security.pkix.x509.GeneralNames;

/**
 * Represents 'IssuerAltName' extension to {@link X509CRL} 
 * 
 */

public class IssuerAltName extends AlternativeName {

	/**
	 * IssuerAltName extension OID.
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.18");

	/**
	 * Constructs new extension from {@link GeneralNames}
	 * @param names the general names which the alternative name
	 *            consists from.
	 */
	public IssuerAltName(GeneralNames names) {
		super(names);
	}
	
	/**
	 * Constructs new extension from {@link GeneralName}
	 * @param name the general name which the alternative name
	 *            consists from.
	 */
	public IssuerAltName(GeneralName name) {
		super(name);
	}
	
	/**
	 * Decodes {@link GeneralNames} from {@link Extension} content
	 * @param ext source extension
	 * @throws PKIXException if decoding from {@link GeneralNames} 
	 *                          from extension content is failed.
	 */
	public IssuerAltName(Extension ext) throws PKIXException {
		
		super(ext, OID);
		
		// Overwrites the names inherited from the base class with the decoded GeneralNames.
		// getExtension encodes this same field.
		this.names = GeneralNames.getInstance(ext.getContent());
	}

	/* @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean) */
	public Extension getExtension(boolean critical) {

		// Encodes the current names, so changes made through the base class show up here.
		return buildExtension(OID, critical, names.encode());
	}


}
