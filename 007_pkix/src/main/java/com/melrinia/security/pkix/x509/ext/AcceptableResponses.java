/*
 * Holds an extension value made of a sequence of object identifiers, either decoded from an
 * existing Extension or built from one first identifier and then edited. Every list method here
 * hands its work to the held ASN1Sequence, and getExtension encodes that same sequence. Edits made
 * after construction therefore appear in the next Extension built. The base constructor compares
 * the incoming extension's OID with OID before any content is decoded.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

public class AcceptableResponses extends BaseExtension {
	private final ASN1Sequence types;
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.4");
	/**
	 * Decoding template, built from the object identifier template and shared by all instances,
	 * used to read the extension content as a sequence.
	 */
	private final static ASN1Template template = ASN1Sequence.getSequenceTemplate(ASN1ObjectIdentifier.TEMPLATE);

	public AcceptableResponses(Extension extension) throws InvalidBERException {
		super (extension, AcceptableResponses.class, OID);
		// Runs only after super has accepted the OID, because a mismatch throws there, so content
		// from a differently identified extension is not parsed here.
		types = ASN1Sequence.getInstance(template, extension.getContent());
	}

	public AcceptableResponses(ASN1ObjectIdentifier initial) {
		super (AcceptableResponses.class);
		this.debug("OID = " + initial);
		PKIXUtils.verifyNotNull(initial);
		// A list built this way starts with the given identifier, so it holds one element until
		// addElement, insertElementAt or a remove call changes it.
		this.types = new ASN1Sequence();
		this.types.addElement(initial);
	}

	public void addElement(ASN1ObjectIdentifier OID) {
		this.debug("OID = " + OID);
		PKIXUtils.verifyNotNull(OID);
		this.types.addElement(OID);
	}

	public ASN1Value elementAt(int i) {
		this.debug("INDEX = " + i);
		return this.types.elementAt(i);
	}
	
	public void insertElementAt(ASN1ObjectIdentifier OID, int index) {
		this.debug("OID = " + OID + ", INDEX = " + index);
		PKIXUtils.verifyNotNull(OID);
		this.types.insertElementAt(OID, index);
	}

	public void removeAllElements() {
		this.types.removeAllElements();
	}

	public void removeElementAt(int index) {
		this.debug("INDEX = " + index);
		this.types.removeElementAt(index);
	}

	public int size() {
		return this.types.size();
	}

	@Override
	public Extension getExtension(boolean critical) {
		// The critical flag only goes into the Extension wrapper; the content is the encoding of
		// the list as it stands at this call.
		return buildExtension(OID, critical, types.encode());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((types == null) ? 0 : types.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AcceptableResponses other = (AcceptableResponses) obj;
		if (types == null) {
			if (other.types != null) return false;
		} else if (!types.equals(other.types)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "AcceptableResponses [types=" + types + "]";
	}
}
