/*
 * Holds a CA flag and a path length, decoded from an Extension or given directly, and encodes them
 * back in getExtension. Decoding reads a sequence whose boolean defaults to false and whose
 * integer is optional. An absent integer maps to Integer.MAX_VALUE for a CA and to 0 otherwise.
 * Encoding applies the reverse mapping, so a CA with no limit round-trips to a sequence holding
 * only the boolean.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.GeneratorException;
import com.melrinia.security.pkix.x509.Extension;

public class BasicConstraints extends BaseExtension {
	private boolean ca;
	private final int pathLenConstraint;

	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.19");
	private static final ASN1Sequence.Template template;

	static {
		template = ASN1Sequence.getSequenceTemplate();
		// The false default lets a sequence without the boolean decode as a non-CA instead of
		// failing.
		template.addElement(ASN1Boolean.TEMPLATE, new ASN1Boolean(false));
		template.addOptionalElement(ASN1Integer.TEMPLATE);
	}
	
	public BasicConstraints(Extension ext) throws GeneratorException {
		super(ext, BasicConstraints.class, OID);
		try {
			ASN1Sequence sequence = ASN1Sequence.getInstance(
					template, ext.getContent());
			this.ca = ((ASN1Boolean) sequence.elementAt(0)).toBoolean();
			// For a CA, an absent pathLenConstraint is read as Integer.MAX_VALUE, meaning no limit.
			if (sequence.elementAt(1) == null) {
				this.pathLenConstraint = ca ? Integer.MAX_VALUE : 0;
			} else {
				this.pathLenConstraint =
					((ASN1Integer) sequence.elementAt(1)).intValue();
			}
		} catch (InvalidBERException e) {
			// Decoding failures are rethrown as GeneratorException, so callers of this constructor
			// handle that type rather than InvalidBERException.
			throw new GeneratorException("Basic constraints generating error", e);
		}
	}

	public BasicConstraints(boolean ca, int pathLenConstraint) {
		super(BasicConstraints.class);
		this.debug("ca = " + ca + ", pathLenConstraint = " + pathLenConstraint);
		this.ca = ca;
		// Zero is accepted. Integer.MAX_VALUE passed here is treated by getExtension as no limit,
		// and the integer is then omitted.
		if (pathLenConstraint >= 0) {
			this.pathLenConstraint = pathLenConstraint;
		} else {
			throw new IllegalArgumentException("Path lenght must be not negative");
		}
	}
	
	/**
	 * Only the flag can change, since pathLenConstraint is final. A decoded non-CA holds 0, so
	 * after setCA(true) it would encode a length of 0.
	 */
	public void setCA(boolean ca) {
		this.ca = ca;
	}
	
	public boolean isCA() {
		return ca;
	}
	
	public int getPathLenConstraint() {
		return pathLenConstraint;
	}

	@Override
	public Extension getExtension(boolean critical) {
		ASN1Sequence sequence = new ASN1Sequence();
		// When ca is false, an empty sequence is written, which drops pathLenConstraint. The
		// length is written for a CA, even if it is 0, unless it is unlimited (Integer.MAX_VALUE).
		if (this.ca) {
			sequence.addElement(new ASN1Boolean(ca));
			if (pathLenConstraint != Integer.MAX_VALUE) {
				sequence.addElement(new ASN1Integer(pathLenConstraint));
			}
		}
		return buildExtension(OID, critical, sequence.encode());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result = prime * result + (ca ? 1231 : 1237);
		result = prime * result + pathLenConstraint;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicConstraints other = (BasicConstraints) obj;
		if (ca != other.ca)
			return false;
		if (pathLenConstraint != other.pathLenConstraint)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BasicConstraints [cA=" + ca + ", pathLenConstraint=" + pathLenConstraint
				+ "]";
	}
}
