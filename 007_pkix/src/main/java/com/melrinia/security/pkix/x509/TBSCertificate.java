/*
 * Holds the to-be-signed part of an X.509 certificate, writes it as an ASN.1 sequence and rebuilds
 * it from encoded bytes. getInstance passes the bytes to the nested template. The template reads
 * the elements by position, builds an instance through the public constructor, then sets the two
 * unique IDs and the extensions. encode writes the fields in the same order the template reads
 * them, so the two must be changed together. Extension lookups go to the Extensions field and give
 * null or an empty result when it is unset.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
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
import com.melrinia.security.pkix.x509.ext.BaseExtension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <code>T</code>o be <code>S</code>igned <code>Certificate</code>.
 * <pre>
 *  TBSCertificate  ::=  SEQUENCE  {
 *       version         [0]  EXPLICIT Version DEFAULT v1,
 *       serialNumber         CertificateSerialNumber,
 *       signature            AlgorithmIdentifier,
 *       issuer               Name,
 *       validity             Validity,
 *       subject              Name,
 *       subjectPublicKeyInfo SubjectPublicKeyInfo,
 *       issuerUniqueID  [1]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                            -- If present, version MUST be v2 or v3
 *       subjectUniqueID [2]  IMPLICIT UniqueIdentifier OPTIONAL,
 *                            -- If present, version MUST be v2 or v3
 *       extensions      [3]  EXPLICIT Extensions OPTIONAL
 *                            -- If present, version MUST be v3
 * }
 * </pre>
 */
public class TBSCertificate extends AbstractASN1Sequence {
	
	/**
	 * Set to v1 by the constructor when null is passed in; encode leaves v1 out of the output
	 * entirely.
	 */
	private Version version;
	private ASN1Integer serialNumber;
	private AlgorithmIdentifier signatureAlgId;
	private Name issuer;
	private Validity validity;
	private Name subject;
	private SubjectPublicKeyInfo subjectPublicKeyInfo;
	/**
	 * Written with implicit tag [1], and read back with the same tag by the template.
	 */
	private ASN1BitString issuerUID;
	/**
	 * Written with implicit tag [2], and read back with the same tag by the template.
	 */
	private ASN1BitString subjectUID;
	/**
	 * May be null; hasExtensions treats null and an empty list the same way.
	 */
	private Extensions extensions;

	/**
	 * One shared template instance that decodes every TBSCertificate, used by getInstance.
	 */
	public static final ASN1Template TEMPLATE = new TBSCertificateTemplate();
	
	public static TBSCertificate getInstance(byte [] in) throws PKIXException {
		try {
			// The cast holds because TBSCertificateTemplate.decode always returns a
			// TBSCertificate.
			return (TBSCertificate) ASN1Util.decode(TEMPLATE, in);
		}
		catch (InvalidBERException e) {
			// BER decoding errors are wrapped in a PKIXException, keeping the original error as
			// the cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	/**
	 * Default constructor. <br>
	 * The mandatory fields of  <code>TBSCertificate</code> must not be empty.<br>
	 * If <code>version</code> is <b>null</b> then default version will be applied.<br>
	 * 
	 * @param version version of certificate
	 * @param serialNumber serial number given by CA.
	 * @param signatureAlgorithm signature algorithm
	 * @param issuer issuer name
	 * @param validity validity of certificate
	 * @param subject subject name
	 * @param spki subject's public key info
	 */
	public TBSCertificate(Version version, ASN1Integer serialNumber, AlgorithmIdentifier signatureAlgorithm,
			Name issuer, Validity validity, Name subject, SubjectPublicKeyInfo spki) {
		super(TBSCertificate.class);
		
		debug("ver = " + version + ", serial = " + 
				PKIXUtils.arrayToString(serialNumber.toByteArray()) + ", signAlg = " + signatureAlgorithm +
				", issuer = " + issuer + ", validity = " + validity + ", subject = " + subject +
				", spki = " + spki);
		
		// Version is left out of this check because a null version has a default.
		PKIXUtils.verifyNotNull(serialNumber, signatureAlgorithm, issuer, validity, subject, spki);
		
		// For example, a decoded certificate with no [0] field arrives here as v1 and keeps it.
		this.version = version == null ? Version.v1 : version;
		this.serialNumber = serialNumber;
		this.signatureAlgId = signatureAlgorithm;
		this.issuer = issuer;
		this.validity = validity;
		this.subject = subject;
		this.subjectPublicKeyInfo = spki;
	}
	
	public Version getVersion() {
		return version;
	}
	
	/**
	 * Set version of certificate
	 * @param version - version of type of <code>Version</code>
	 */
	public void setVersion(Version version) {
		// Unlike the constructor, this stores null as given and does not fall back to v1.
		this.version = version;
	}

	public ASN1Integer getSerialNumber() {
		return serialNumber;
	}
	
	public void setSerialNumber(ASN1Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	public AlgorithmIdentifier getSignatureAlgId() {
		return signatureAlgId;
	}
	
	public void setSignatureAlgId(AlgorithmIdentifier signatureAlgId) {
		this.signatureAlgId = signatureAlgId;
	}

	public Name getIssuer() {
		return issuer;
	}
	
	public void setIssuer(Name issuer) {
		this.issuer = issuer;
	}

	public Validity getValidity() {
		return validity;
	}
	
	public void setValidity(Validity validity) {
		this.validity = validity;
	}

	public Name getSubject() {
		return subject;
	}
	
	public void setSubject(Name subject) {
		this.subject = subject;
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return subjectPublicKeyInfo;
	}
	
	public void setSubjectPublicKeyInfo(SubjectPublicKeyInfo subjectPublicKeyInfo) {
		this.subjectPublicKeyInfo = subjectPublicKeyInfo;
	}

	public void setIssuerUID(ASN1BitString issuerUID) {
		debug("issuerUID = " + issuerUID);
		this.issuerUID = issuerUID;
	}
	
	public boolean hasIssuerUID() {
		if (issuerUID != null) return true;
		return false;
	}
	
	public ASN1BitString getIssuerUID() {
		return issuerUID;
	}

	public void setSubjectUID(ASN1BitString subjectUID) {
		debug("subjectUID = " + subjectUID);
		this.subjectUID = subjectUID;
	}
	
	public boolean hasSubjectUID() {
		if (subjectUID != null) return true;
		return false;
	}
	
	public ASN1BitString getSubjectUID() {
		return subjectUID;
	}

	public boolean hasExtensions() {
		// An Extensions object with no elements counts as absent.
		if (extensions == null || extensions.isEmpty()) return false;
		return true;
	}
	
	public void setExtensions(Extensions extensions) {
		debug("exts = " + extensions);
		this.extensions = extensions;
	}
	
	public Extensions getExtensions() {
		return extensions;
	}
	
	
	/**
	 * Throws through verifyNotNull for a null extension.
	 */
	public void addExtension(Extension ext) {
		debug("ext = " + ext);
		PKIXUtils.verifyNotNull(ext);
		// The container is created on the first add, holding that extension; each later call
		// appends to it.
		if (extensions == null) {
			extensions = new Extensions(ext);
		}
		else extensions.addElement(ext);
	}
	
	public List<BaseExtension> getDecodedList() throws DecodeExtensionException {
		// Returns null, not an empty list, when no extensions are set.
		if (extensions == null) return null;
		return extensions.getDecoded();
	}
	
	public boolean isExtensionPresent(ASN1ObjectIdentifier oid) {
		debug("oid = " + oid);
		// Presence is decided by the same lookup as getExtension.
		if (getExtension(oid) != null) return true;
		return false;
	
	}
	
	public Extension getExtension(ASN1ObjectIdentifier oid) {
		debug("oid = " + oid);
		// Returns null when there are no extensions, so callers need not check hasExtensions
		// first.
		if (extensions == null) return null;
		return extensions.getExtension(oid);
	
	}

	/**
	 * Keeps the OID strings of the extensions whose critical flag equals the argument. For
	 * example, with flags true, false, true and isCritical true, it returns the first and third
	 * OIDs. Because the result is a set, a repeated OID appears once.
	 */
	public Set<String> getExtensionOIDs(boolean isCritical) {
		debug("isCritical = " + isCritical);
		Set<String> oids = new HashSet<String>(); 
		if (extensions != null) {
			Extension ext;
			for (int i = 0, size = extensions.size(); i < size; i++) {
				ext = extensions.elementAt(i);
				if (ext.isCritical() == isCritical) {
					oids.add(ext.getOID().toString());
				}
			}
		}
		// Never null; with no extensions it returns an empty set.
		return oids;
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		
		// For example, v3 is written as [0] EXPLICIT INTEGER 2, while v1 produces no element at
		// all.
		if (version != Version.v1) // default version is not encoded
			seq.addElement(new ASN1Explicit(ASN1Tag.get(0x00L), version.getASNValue()));
		
		// These six mandatory fields must stay in the order the template reads them, at positions
		// 1 to 6.
		seq.addElement(serialNumber);
		seq.addElement(signatureAlgId);
		seq.addElement(issuer);
		seq.addElement(validity);
		seq.addElement(subject);
		seq.addElement(subjectPublicKeyInfo);
		// The unique IDs are written with implicit context tags [1] and [2], matching the
		// template.
		seq.addOptionalElement(ASN1Tag.get(0x01L), issuerUID);
		seq.addOptionalElement(ASN1Tag.get(0x02L), subjectUID);
		// The extensions are wrapped in an explicit [3] tag, matching the template's explicit [3]
		// entry.
		seq.addOptionalExplicitElement(ASN1Tag.get(0x03L), extensions);
		
		// The caller supplies the outer tag for the whole sequence.
		seq.encode(tag, out);
	
	}
	
	@Override
	public String toString() {
		return "TBSCertificate [version=" + version + ", serialNumber="
				+ serialNumber + ", signatureAlgId=" + signatureAlgId
				+ ", issuer=" + issuer + ", validity=" + validity
				+ ", subject=" + subject + ", spki=" + subjectPublicKeyInfo
				+ ", issuerUID=" + issuerUID + ", subjectUID=" + subjectUID
				+ ", extensions=" + extensions + "]";
	}
	
	private static final class TBSCertificateTemplate extends AbstractTemplateSequence {
		
		public TBSCertificateTemplate() {
			// The version is an explicit [0] wrapping an INTEGER, with an explicit v1 value as its
			// declared default.
			ASN1Explicit.Template explicit = ASN1Explicit.getTemplate(ASN1Tag.get(0x00L), ASN1Integer.TEMPLATE);
			ASN1Explicit defaultValue = new ASN1Explicit(ASN1Tag.get(0x00L), Version.v1.getASNValue());
			
			// The order of these additions sets the element indices that decode reads below.
			seqt.addElement(explicit, defaultValue);
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(Name.TEMPLATE);
			seqt.addElement(Validity.TEMPLATE);
			seqt.addElement(Name.TEMPLATE);
			seqt.addElement(SubjectPublicKeyInfo.TEMPLATE);
			seqt.addOptionalElement(ASN1Tag.get(0x01L), ASN1BitString.TEMPLATE);
			seqt.addOptionalElement(ASN1Tag.get(0x02L), ASN1BitString.TEMPLATE);
			// The extensions template is wrapped in an explicit [3] tag, unlike the implicit [1]
			// and [2] above.
			explicit = new ASN1Explicit.Template(ASN1Tag.get(0x03L), Extensions.TEMPLATE);
			seqt.addOptionalElement(explicit);
		}
		
		@Override
		public final ASN1Value decode(ASN1Tag nTag, InputStream in) throws InvalidBERException, IOException {
			ASN1Sequence seq = getSequence(nTag, in);
			Version v;
			// A null first element is treated as v1.
			ASN1Explicit tmp = (ASN1Explicit) seq.elementAt(0);
			if (tmp == null) {
				v = Version.v1;
			}
			else v = Version.fromASNInt((ASN1Integer) tmp.getContent());
			
			ASN1Integer serialNumber = (ASN1Integer) seq.elementAt(1);
			AlgorithmIdentifier signatureAlgId = (AlgorithmIdentifier) seq.elementAt(2);
			Name issuer = (Name) seq.elementAt(3);
			Validity validity = (Validity) seq.elementAt(4);
			Name subject = (Name) seq.elementAt(5);
			SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo) seq.elementAt(6);
			// Optional elements that are absent from the input are read here as null.
			ASN1BitString issuerUID = (ASN1BitString) seq.elementAt(7);
			ASN1BitString subjectUID = (ASN1BitString) seq.elementAt(8);
			ASN1Explicit asnExtensions = (ASN1Explicit) seq.elementAt(9);
			// The explicit [3] wrapper is removed so that only the Extensions value is stored.
			Extensions extensions = asnExtensions == null ? null : (Extensions) asnExtensions.getContent();

			// The constructor checks the mandatory fields again, so a decoded structure missing
			// one fails here.
			TBSCertificate tmpCert = new TBSCertificate(v, serialNumber, signatureAlgId, 
					issuer, validity, subject, spki);
			
			// The optional fields are set after construction because the constructor does not take
			// them.
			tmpCert.setIssuerUID(issuerUID);
			tmpCert.setSubjectUID(subjectUID);
			tmpCert.setExtensions(extensions);
			
			return tmpCert;
		}
	}
	
}
