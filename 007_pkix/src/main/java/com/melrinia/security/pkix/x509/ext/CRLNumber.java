/*
 * Keeps one integer as an extension value. The integer is decoded from an Extension's whole
 * content or given directly, and setNumber can replace it. getExtension encodes whichever integer
 * is current, and printHex formats its bytes through PKIXUtils.arrayToString.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

/**
 * This class contains following extension:
 * 
 * <pre>
 * CRLNumber ::= INTEGER (0..MAX)
 * </pre>
 */
public class CRLNumber extends BaseExtension {
	private ASN1Integer number;

	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.20");
	
	public CRLNumber(ASN1Integer number) {
		super(CRLNumber.class);
		this.debug("number = " + number);
		PKIXUtils.verifyNotNull(number);
		this.number = number;
	}
	
	public CRLNumber(Extension ext) throws InvalidBERException {
		super(ext, CRLNumber.class, OID);
		this.number = ASN1Integer.getInstance(ext.getContent());
	}
	
	/**
	 * The verifyNotNull check is applied here as in the constructor, because getExtension and
	 * printHex call methods on number.
	 */
	public void setNumber(ASN1Integer number) {
		this.debug("number = " + number);
		PKIXUtils.verifyNotNull(number);
		this.number = number;
	}
	
	public ASN1Integer getNumber() {
		return number;
	}
	
	/**
	 * Formats the bytes from toByteArray, not the encode() output that getExtension places in the
	 * extension.
	 */
	public String printHex() {
		return PKIXUtils.arrayToString(this.number.toByteArray());
	}

	@Override
	public Extension getExtension(boolean critical) {
		// Encodes the current number at each call, so a value replaced through setNumber shows up
		// in the next Extension built.
		return buildExtension(OID, critical, number.encode());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CRLNumber other = (CRLNumber) obj;
		if (number == null) {
			if (other.number != null) return false;
		} else if (!number.equals(other.number)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "CRLNumber [number=" + number + "]";
	}
}
