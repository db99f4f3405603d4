/*
 * Represents one X.509 extension as the triple of OID, critical flag and an octet string that
 * holds the extension's own encoded value, and converts it between that form and typed decoder
 * objects. ExtensionTemplate reads the SEQUENCE, fills an absent critical flag with its DEFAULT of
 * false and builds an Extension. encode writes the flag only when it is true, so a decode followed
 * by an encode gives the same DER form. getDecoded picks a BaseExtension subclass by OID and
 * passes this object to that subclass's constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.DecodeExtensionException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.ext.AcceptableResponses;
import com.melrinia.security.pkix.x509.ext.ArchiveCutoff;
import com.melrinia.security.pkix.x509.ext.AuthorityInfoAccess;
import com.melrinia.security.pkix.x509.ext.AuthorityKeyIdentifier;
import com.melrinia.security.pkix.x509.ext.BaseExtension;
import com.melrinia.security.pkix.x509.ext.BasicConstraints;
import com.melrinia.security.pkix.x509.ext.CRLDistributionPoints;
import com.melrinia.security.pkix.x509.ext.CRLNumber;
import com.melrinia.security.pkix.x509.ext.CRLReason;
import com.melrinia.security.pkix.x509.ext.CertificateIssuer;
import com.melrinia.security.pkix.x509.ext.CertificatePolicies;
import com.melrinia.security.pkix.x509.ext.CrlID;
import com.melrinia.security.pkix.x509.ext.DeltaCRLIndicator;
import com.melrinia.security.pkix.x509.ext.ExtKeyUsage;
import com.melrinia.security.pkix.x509.ext.FreshestCRL;
import com.melrinia.security.pkix.x509.ext.HoldInstructionCode;
import com.melrinia.security.pkix.x509.ext.InvalidityDate;
import com.melrinia.security.pkix.x509.ext.IssuerAltName;
import com.melrinia.security.pkix.x509.ext.KeyUsage;
import com.melrinia.security.pkix.x509.ext.Nonce;
import com.melrinia.security.pkix.x509.ext.PrivateKeyUsagePeriod;
import com.melrinia.security.pkix.x509.ext.QCStatements;
import com.melrinia.security.pkix.x509.ext.ServiceLocator;
import com.melrinia.security.pkix.x509.ext.SubjectAltName;
import com.melrinia.security.pkix.x509.ext.SubjectDirectoryAttributes;
import com.melrinia.security.pkix.x509.ext.SubjectInfoAccess;
import com.melrinia.security.pkix.x509.ext.SubjectKeyIdentifier;
import com.melrinia.security.pkix.x509.ext.UnsupportedExtension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Extension extends AbstractASN1Sequence {

	/**
	 * Identifies the extension type, and getDecoded dispatches on it with equals. A null set
	 * through setOID makes getDecoded fail with DecodeExtensionException.
	 */
	private ASN1ObjectIdentifier oid;

	/**
	 * Kept as a plain boolean, so false covers both an explicit FALSE and a field omitted from the
	 * encoding.
	 */
	private boolean critical;

	/**
	 * Wraps the encoding of the extension-specific structure; getContent exposes its bytes.
	 */
	private ASN1OctetString extnValue;



	public Extension(ASN1ObjectIdentifier oid, boolean critical,
			ASN1OctetString extnValue) {
		super(Extension.class);

		// Both reference components are checked here, but the setters below store whatever they
		// are given without this check.
		PKIXUtils.verifyNotNull(oid, extnValue);

		this.oid = oid;
		this.critical = critical;
		this.extnValue = extnValue;
	}

	public void setOID(ASN1ObjectIdentifier oid) {
		this.oid = oid;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void setExtnValue(ASN1OctetString extnValue) {
		this.extnValue = extnValue;
	}

	public ASN1ObjectIdentifier getOID() {
		return oid;
	}

	public boolean isCritical() {
		return critical;
	}

	public ASN1OctetString getExtnValue() {
		return extnValue;
	}

	/**
	 * Returns the bytes inside the OCTET STRING, that is the inner encoded value, not the whole
	 * Extension.
	 */
	public byte[] getContent() {
		return extnValue.toByteArray();
	}

	/**
	 * Постраение декодированного расширения.
	 * @return декодированное расширение
	 * @throws DecodeExtensionException ошибка декодирования расширения
	 */
	public BaseExtension getDecoded() throws DecodeExtensionException {
		// Every decoder constructor runs inside this try, so any exception it throws, checked or
		// runtime, reaches the caller as DecodeExtensionException.
		try {
			// Tests the OIDs one at a time and returns from the first match. Supporting a new
			// extension type means adding a branch to this chain.
			if (oid.equals(AuthorityInfoAccess.OID))
				return new AuthorityInfoAccess(this);
			else if (oid.equals(AuthorityKeyIdentifier.OID))
				return new AuthorityKeyIdentifier(this);
			else if (oid.equals(BasicConstraints.OID))
				return new BasicConstraints(this);
			else if (oid.equals(CertificatePolicies.OID))
				return new CertificatePolicies(this);
			else if (oid.equals(CRLDistributionPoints.OID))
				return new CRLDistributionPoints(this);
			else if (oid.equals(ExtKeyUsage.OID))
				return new ExtKeyUsage(this);
			else if (oid.equals(FreshestCRL.OID))
				return new FreshestCRL(this);
			else if (oid.equals(IssuerAltName.OID))
				return new IssuerAltName(this);
			else if (oid.equals(KeyUsage.OID))
				return new KeyUsage(this);
			else if (oid.equals(PrivateKeyUsagePeriod.OID))
				return new PrivateKeyUsagePeriod(this);
			else if (oid.equals(QCStatements.OID))
				return new QCStatements(this);
			else if (oid.equals(SubjectAltName.OID))
				return new SubjectAltName(this);
			else if (oid.equals(SubjectDirectoryAttributes.OID))
				return new SubjectDirectoryAttributes(this);
			else if (oid.equals(SubjectInfoAccess.OID))
				return new SubjectInfoAccess(this);
			else if (oid.equals(SubjectKeyIdentifier.OID))
				return new SubjectKeyIdentifier(this);
			else if (oid.equals(CertificateIssuer.OID))
				return new CertificateIssuer(this);
			else if (oid.equals(CRLNumber.OID))
				return new CRLNumber(this);
			else if (oid.equals(CRLReason.OID))
				return new CRLReason(this);
			else if (oid.equals(DeltaCRLIndicator.OID))
				return new DeltaCRLIndicator(this);
			else if (oid.equals(HoldInstructionCode.OID))
				return new HoldInstructionCode(this);
			else if (oid.equals(InvalidityDate.OID))
				return new InvalidityDate(this);
			else if (oid.equals(AcceptableResponses.OID))
				return new AcceptableResponses(this);
			else if (oid.equals(ArchiveCutoff.OID))
				return new ArchiveCutoff(this);
			else if (oid.equals(CrlID.OID))
				return new CrlID(this);
			else if (oid.equals(Nonce.OID))
				return new Nonce(this);
			else if (oid.equals(ServiceLocator.OID))
				return new ServiceLocator(this);
			else {
				// An OID with no branch is not an error: it is reported through warn and wrapped
				// in UnsupportedExtension, so Extensions.getDecoded() still returns an entry for
				// it.
				warn("NO_DECODER = " + oid);
				return new UnsupportedExtension(this);
			}
		}
		catch (Exception ex) {
			throw new DecodeExtensionException(ex);
		}
	}



	@Override
	public void encode(ASN1Tag tag, OutputStream stream) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(oid);
		// DER omits a field equal to its DEFAULT, so FALSE is never written; the template supplies
		// false when the encoding is read back.
		if (critical) seq.addElement(new ASN1Boolean(true));
		seq.addElement(extnValue);
		// The caller-supplied tag goes to the outer SEQUENCE, so a containing structure decides
		// how the extension is tagged.
		seq.encode(tag, stream);
	}



	/**
	 * Decodes a complete encoded Extension; an InvalidBERException becomes a PKIXException with
	 * the INCORRECT_DECODING_ASN1 code.
	 */
	public static Extension getInstance(byte[] encoded) throws PKIXException {
		try {
			return (Extension) ASN1Util.decode(Extension.TEMPLATE, encoded);
		}
		catch (InvalidBERException ex) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
		}
	}



	@Override
	public String toString() {
		return "Extension [extnId=" + oid + ", critical=" + critical
				+ ", extnValue=" + extnValue + "]";
	}



	private static final class ExtensionTemplate
			extends AbstractTemplateSequence {

		public ExtensionTemplate() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			// A default of false is registered for the flag because decode below reads index 1
			// unconditionally, even when the flag was absent from the input.
			seqt.addElement(ASN1Boolean.TEMPLATE, new ASN1Boolean(false));
			seqt.addElement(ASN1OctetString.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream stream)
				throws IOException, InvalidBERException {

			// Element positions follow the registration order in the constructor: 0 is the OID, 1
			// the critical flag, 2 the value.
			ASN1Sequence seq = getSequence(tag, stream);
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.elementAt(0);
			ASN1Boolean critical = (ASN1Boolean) seq.elementAt(1);
			ASN1OctetString extnValue = (ASN1OctetString) seq.elementAt(2);

			return new Extension(oid, critical.toBoolean(), extnValue);
		}

	}



	/**
	 * Shared decoder instance, used by getInstance and by Extensions.TEMPLATE for each element.
	 */
	public static final ASN1Template TEMPLATE = new ExtensionTemplate();

}
