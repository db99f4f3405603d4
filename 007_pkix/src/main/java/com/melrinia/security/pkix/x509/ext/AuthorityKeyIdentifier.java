/*
 * Models an extension with three optional parts: a key identifier, issuer general names and an
 * issuer certificate serial number, read from context tags 0, 1 and 2 and written back under the
 * same tags. An object comes either from decoding an Extension or from the three-argument
 * constructor, and the setters can then change each part. The constructor and the setters for
 * names and serial require those two to be both present or both absent; the key identifier has no
 * such rule. getExtension rebuilds the sequence from the current fields on each call.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.GeneratorException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.exception.ValidateException;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.GeneralNames;
import com.melrinia.security.pkix.x509.KeyIdentifier;

public class AuthorityKeyIdentifier extends BaseExtension {
	private KeyIdentifier keyIdentifier;
	private GeneralNames generalNames;
	private ASN1Integer authorityCertSerialNumber;

	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.35");
	private static final ASN1Sequence.Template template;
	
	static {
		// Each element is optional and told apart by its context tag, so any subset may appear; an
		// absent element reads back as null, which the decoding constructor checks for tag 0.
		template = ASN1Sequence.getSequenceTemplate();
		template.addOptionalElement(ASN1Tag.get(0L), ASN1OctetString.TEMPLATE);
		template.addOptionalElement(ASN1Tag.get(1L), GeneralNames.TEMPLATE);
		template.addOptionalElement(ASN1Tag.get(2L), ASN1Integer.TEMPLATE);
	}

	public AuthorityKeyIdentifier(Extension ext) throws InvalidBERException {
		super(ext, AuthorityKeyIdentifier.class, OID);
		// The names/serial pairing rule is not applied on this path; the decoded parts are stored
		// as found.
		ASN1Sequence seq = ASN1Sequence.getInstance(template, ext.getContent());
		// The KeyIdentifier is built only when tag 0 is present; otherwise it stays null.
		ASN1OctetString kidOctets = (ASN1OctetString) seq.elementAt(0);
		this.keyIdentifier = (kidOctets == null) ? null : new KeyIdentifier(kidOctets);
		// The casts rely on the template having produced GeneralNames at position 1 and
		// ASN1Integer at position 2; either may be null when its tag was absent.
		this.generalNames = (GeneralNames) seq.elementAt(1);
		this.authorityCertSerialNumber = (ASN1Integer) seq.elementAt(2);
		this.debug("keyId=" + this.keyIdentifier + ", generalNames="
				+ this.generalNames + ", certSN=" + this.authorityCertSerialNumber);
	}
	
	public AuthorityKeyIdentifier(KeyIdentifier kid, GeneralNames authCerIss,
			ASN1Integer certSerNumber) throws GeneratorException {
		super(AuthorityKeyIdentifier.class);
		this.debug("kid = " + kid + ", authCerIss = " + authCerIss + ", certSerNumber = " + certSerNumber);
		this.keyIdentifier = kid;
		this.generalNames = authCerIss;
		this.authorityCertSerialNumber = certSerNumber;
		// XOR is true exactly when one of the two is null. For example, names with a null serial
		// give true ^ false = true and throw, while both null give false ^ false = false and are
		// accepted.
		boolean lhs = generalNames == null;
		boolean rhs = authorityCertSerialNumber == null;
		if (lhs ^ rhs) {
			throw new GeneratorException(
				"authCerIss and certSerNumber shall both be present or both be absent");
		}
	}
	
	/**
	 * Checks the new names against the serial already stored, so while a serial is present the
	 * names cannot be cleared, and while none is stored they cannot be set.
	 */
	public void setGeneralNames(GeneralNames names) throws ValidateException {
		this.debug("generalNames = " + names);
		boolean lhs = names == null;
		boolean rhs = authorityCertSerialNumber == null;
		if (lhs ^ rhs) {
			throw new ValidateException(
				"authCerIss and certSerNumber shall both be present or both be absent");
		}
		this.generalNames = names;
	}
	
	public GeneralNames getGeneralNames() {
		return this.generalNames;
	}
	
	public void setKeyIdentifier(KeyIdentifier ki) {
		this.debug("keyIdentifier = " + ki);
		this.keyIdentifier = ki;
	}
	
	public KeyIdentifier getKeyIdentifier() {
		return this.keyIdentifier;		
	}
	
	/**
	 * Mirror of setGeneralNames, checked against the stored names. It throws PKIXException where
	 * setGeneralNames throws ValidateException, for the same rule.
	 */
	public void setAuthorityCertSerialNumber(ASN1Integer serial) throws PKIXException {
		this.debug("authorityCertSerialNumber = " + serial);
		boolean lhs = generalNames == null;
		boolean rhs = serial == null;
		if (lhs ^ rhs) {
			throw new PKIXException(
				"authCerIss and certSerNumber shall both be present or both be absent");
		}
		this.authorityCertSerialNumber = serial;
	}
	
	public ASN1Integer getAuthorityCertSerialNumber() {
		return this.authorityCertSerialNumber;
	}
	
	@Override
	public Extension getExtension(boolean critical) {
		ASN1Sequence sequence = new ASN1Sequence();
		// The key identifier goes in as the optional tag 0 element, matching the first entry of
		// the decoding template.
		sequence.addOptionalElement(ASN1Tag.get(0L), keyIdentifier);
		// Names and serial are written together or not at all. If only one is set, as a decoded
		// extension may leave it, neither is written.
		if ((generalNames != null) && (authorityCertSerialNumber != null)) {
			sequence.addElement(ASN1Tag.get(1L), generalNames);
			sequence.addElement(ASN1Tag.get(2L), authorityCertSerialNumber);
		}
		
		return buildExtension(OID, critical, sequence.encode());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((authorityCertSerialNumber == null) ? 0
						: authorityCertSerialNumber.hashCode());
		result = prime * result
				+ ((generalNames == null) ? 0 : generalNames.hashCode());
		result = prime * result
				+ ((keyIdentifier == null) ? 0 : keyIdentifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AuthorityKeyIdentifier other = (AuthorityKeyIdentifier) obj;
		if (authorityCertSerialNumber == null) {
			if (other.authorityCertSerialNumber != null) return false;
		} else if (!authorityCertSerialNumber.equals(other.authorityCertSerialNumber))
			return false;
		if (generalNames == null) {
			if (other.generalNames != null) return false;
		} else if (!generalNames.equals(other.generalNames)) return false;
		if (keyIdentifier == null) {
			if (other.keyIdentifier != null) return false;
		} else if (!keyIdentifier.equals(other.keyIdentifier)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "AuthorityKeyIdentifier [keyIdentifier=" + keyIdentifier + ", generalNames=" + generalNames
				+ ", authorityCertSerialNumber=" + authorityCertSerialNumber + "]";
	}
}
