/*
 * Holds one certificate extension as an object identifier, a criticality flag and the raw
 * extension bytes, and turns it into a typed extension object when asked. Instances come from the
 * constructor or from ExtensionType decoding a SEQUENCE, and encode writes the same three-field
 * SEQUENCE back. getExtension compares extnId against each known OID in turn. If none matches, it
 * falls back to UnsupportedExtension, so a call that does not throw never returns null.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1Boolean;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.ext.*;
import com.melrinia.security.core.exceptions.WrappedException;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.pki.util.CryptoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class CertExtension extends PrimitiveEncodable {

	private ASN1ObjectIdentifier extnId;
	private boolean critical;
	private ASN1OctetString extnValue;

	public CertExtension(ASN1ObjectIdentifier extnId, boolean critical, ASN1OctetString extnValue) {
		super(CertExtension.class);
		debug("extnID = " + extnId + ", critical = " + critical + ", extnValue = " + extnValue);
		// Only extnId and extnValue go to the check, because critical is a primitive and cannot be
		// null; getExtension and encode both use these two fields directly.
		CryptoUtils.checkNotNull(extnId, extnValue);
		this.extnId = extnId;
		this.critical = critical;
		this.extnValue = extnValue;
	}

	public final ASN1ObjectIdentifier getExtnId() {
		return extnId;
	}

	public final boolean isCritical() {
		return critical;
	}

	public final ASN1OctetString getExtnValue() {
		return extnValue;
	}

	/**
	 * Returns the content octets of the OCTET STRING, which hold the encoded inner extension value
	 * that the typed extension classes work on.
	 */
	public final byte[] getExtnValueBytes() {
		return extnValue.getOctets();
	}

	public final BaseExtension getExtension() throws WrappedException {
		try {
			// One generic Extension is built up front, and the same instance is passed to
			// whichever typed constructor matches the OID.
			final Extension ext = new Extension(extnId, critical, extnValue);
			// The checks run top to bottom and return at the first equal OID, so at most one typed
			// class is constructed per call.
			if (extnId.equals(AuthorityInfoAccess.OID))
				return new AuthorityInfoAccess(ext);
			if (extnId.equals(AuthorityKeyIdentifier.OID))
				return new AuthorityKeyIdentifier(ext);
			if (extnId.equals(BasicConstraints.OID))
				return new BasicConstraints(ext);
			if (extnId.equals(CertificatePolicies.OID))
				return new CertificatePolicies(ext);
			if (extnId.equals(CRLDistributionPoints.OID))
				return new CRLDistributionPoints(ext);
			if (extnId.equals(ExtKeyUsage.OID))
				return new ExtKeyUsage(ext);
			if (extnId.equals(FreshestCRL.OID))
				return new FreshestCRL(ext);
			if (extnId.equals(IssuerAltName.OID))
				return new IssuerAltName(ext);
			if (extnId.equals(KeyUsage.OID))
				return new KeyUsage(ext);
			if (extnId.equals(PrivateKeyUsagePeriod.OID))
				return new PrivateKeyUsagePeriod(ext);
			if (extnId.equals(QCStatements.OID))
				return new QCStatements(ext);
			if (extnId.equals(SubjectAltName.OID))
				return new SubjectAltName(ext);
			if (extnId.equals(SubjectDirectoryAttributes.OID))
				return new SubjectDirectoryAttributes(ext);
			if (extnId.equals(SubjectInfoAccess.OID))
				return new SubjectInfoAccess(ext);
			if (extnId.equals(SubjectKeyIdentifier.OID))
				return new SubjectKeyIdentifier(ext);
			if (extnId.equals(CertificateIssuer.OID))
				return new CertificateIssuer(ext);
			if (extnId.equals(CRLNumber.OID))
				return new CRLNumber(ext);
			if (extnId.equals(CRLReason.OID))
				return new CRLReason(ext);
			if (extnId.equals(DeltaCRLIndicator.OID))
				return new DeltaCRLIndicator(ext);
			if (extnId.equals(HoldInstructionCode.OID))
				return new HoldInstructionCode(ext);
			if (extnId.equals(InvalidityDate.OID))
				return new InvalidityDate(ext);
			if (extnId.equals(AcceptableResponses.OID))
				return new AcceptableResponses(ext);
			if (extnId.equals(ArchiveCutoff.OID))
				return new ArchiveCutoff(ext);
			if (extnId.equals(CrlID.OID))
				return new CrlID(ext);
			if (extnId.equals(Nonce.OID))
				return new Nonce(ext);
			if (extnId.equals(ServiceLocator.OID))
				return new ServiceLocator(ext);
			// This line is reached for any OID not listed above. The extension is still returned
			// as an UnsupportedExtension rather than dropped, and a warning is logged.
			warn("NO_DECODER = " + extnId);
			return new UnsupportedExtension(ext);
		} catch (Exception e) {
			// Any exception, including a runtime one from a typed constructor, is wrapped, so
			// callers only ever see WrappedException from this method.
			throw new WrappedException(e);
		}
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream output) throws IOException {
		ASN1Sequence envelope = new ASN1Sequence();
		envelope.addElement(extnId);
		// The BOOLEAN is written only when critical is true. ExtensionType supplies false when the
		// field is absent, so a non-critical extension decodes back to the same values.
		if (critical)
			envelope.addElement(new ASN1Boolean(true));
		envelope.addElement(extnValue);
		envelope.encode(tag, output);
	}

	@Override
	public String toString() {
		return "Extension [extnId=" + extnId + ", critical=" + critical + ", extnValue=" + extnValue + "]";
	}

	/**
	 * Decoder for a single extension; ExtensionsType uses it for each element of an extensions
	 * sequence.
	 */
	public static final ASN1Template TEMPLATE = new ExtensionType();
}
