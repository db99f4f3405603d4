package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Time;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>T</code>o be <code>S</code>igned <code>CertList</code> (RFC 5280, 5.1).
 * <pre>
 *  TBSCertList  ::=  SEQUENCE  {
 *       version                 Version OPTIONAL,
 *                                    -- if present, MUST be v2
 *       signature               AlgorithmIdentifier,
 *       issuer                  Name,
 *       thisUpdate              Time,
 *       nextUpdate              Time OPTIONAL,
 *       revokedCertificates     RevokedCertificates OPTIONAL,
 *       crlExtensions           [0]  EXPLICIT Extensions OPTIONAL
 *                                    -- if present, version MUST be v2
 * }
 * </pre>
 */
public class TBSCertList extends AbstractASN1Sequence {

	/**
	 * Fields follow the TBSCertList elements in encoding order; the optional ones are null when
	 * absent.
	 */
	private final Version version;
	private final AlgorithmIdentifier signature;
	private final Name issuer;
	private final Time thisUpdate;
	private final Time nextUpdate;
	private final RevokedCertificates revokedCertificates;
	private final Extensions crlExtensions;

	public static final ASN1Template TEMPLATE = new TBSCertListTemplate();

	/**
	 * @param version v2, or null to leave the version out (v1)
	 * @param signature signature algorithm of the CRL issuer
	 * @param issuer issuer name
	 * @param thisUpdate issue date of this list
	 * @param nextUpdate date of the next list, or null
	 * @param revokedCertificates revoked certificates, or null when there are none
	 * @param crlExtensions CRL extensions, or null
	 */
	public TBSCertList(Version version, AlgorithmIdentifier signature, Name issuer, Time thisUpdate,
			Time nextUpdate, RevokedCertificates revokedCertificates, Extensions crlExtensions) {
		super(TBSCertList.class);

		// This logs before the null check, so null arguments still show up in the debug output.
		debug("ver = " + version + ", signAlg = " + signature + ", issuer = " + issuer +
				", thisUpdate = " + thisUpdate + ", nextUpdate = " + nextUpdate +
				", revoked = " + revokedCertificates + ", crlExtensions = " + crlExtensions);

		// version, nextUpdate, revokedCertificates and crlExtensions may be null; the other three
		// are required.
		PKIXUtils.verifyNotNull(signature, issuer, thisUpdate);

		this.version = version;
		this.signature = signature;
		this.issuer = issuer;
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate;
		this.revokedCertificates = revokedCertificates;
		this.crlExtensions = crlExtensions;
	}

	public static TBSCertList getInstance(byte[] in) throws PKIXException {
		try {
			return (TBSCertList) ASN1Util.decode(TEMPLATE, in);
		}
		catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	public Version getVersion() {
		return version;
	}

	public AlgorithmIdentifier getSignature() {
		return signature;
	}

	public Name getIssuer() {
		return issuer;
	}

	public Time getThisUpdate() {
		return thisUpdate;
	}

	/**
	 * Returns null when the optional nextUpdate is absent.
	 */
	public Time getNextUpdate() {
		return nextUpdate;
	}

	/**
	 * Returns null when the list revokes no certificate.
	 */
	public RevokedCertificates getRevokedCertificates() {
		return revokedCertificates;
	}

	/**
	 * Returns null when the list has no extensions.
	 */
	public Extensions getCrlExtensions() {
		return crlExtensions;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();

		// A null version writes no version element, which reads as v1, so a decoded v1 list
		// encodes back without one.
		if (version != null)
			seq.addElement(version.getASNValue());
		seq.addElement(signature);
		seq.addElement(issuer);
		seq.addElement(thisUpdate);
		seq.addOptionalElement(nextUpdate);
		seq.addOptionalElement(revokedCertificates);
		// The extensions go inside an explicit [0] wrapper, keeping their own tag within it;
		// nothing is written when they are null.
		seq.addOptionalExplicitElement(ASN1Tag.get(0x00L), crlExtensions);

		seq.encode(tag, out);
	}

	@Override
	public String toString() {
		return "TBSCertList [version=" + version + ", signature=" + signature
				+ ", issuer=" + issuer + ", thisUpdate=" + thisUpdate
				+ ", nextUpdate=" + nextUpdate + ", revokedCertificates=" + revokedCertificates
				+ ", crlExtensions=" + crlExtensions + "]";
	}

	private static final class TBSCertListTemplate extends AbstractTemplateSequence {

		public TBSCertListTemplate() {
			// The version is optional and comes first; a v1 list leaves it out, and its INTEGER
			// tag sets it apart from the AlgorithmIdentifier that follows.
			seqt.addOptionalElement(ASN1Integer.TEMPLATE);
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(Name.TEMPLATE);
			seqt.addElement(Time.TEMPLATE);
			seqt.addOptionalElement(Time.TEMPLATE);
			seqt.addOptionalElement(RevokedCertificates.TEMPLATE);
			// Only the outer [0] is matched here; the wrapped value is decoded with
			// Extensions.TEMPLATE.
			seqt.addOptionalElement(new ASN1Explicit.Template(ASN1Tag.get(0x00L), Extensions.TEMPLATE));
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws InvalidBERException, IOException {
			// Indices 0 to 6 follow the order of the addElement calls in the constructor.
			ASN1Sequence seq = getSequence(tag, in);

			ASN1Integer ver = (ASN1Integer) seq.elementAt(0);
			// A missing version stays null and is not filled in as v1, so re-encoding also leaves
			// it out.
			Version version = ver == null ? null : Version.fromASNInt(ver);
			ASN1Explicit asnExtensions = (ASN1Explicit) seq.elementAt(6);

			// The explicit wrapper is removed so that the field holds the Extensions themselves;
			// encode adds the [0] again.
			return new TBSCertList(version,
					(AlgorithmIdentifier) seq.elementAt(1),
					(Name) seq.elementAt(2),
					(Time) seq.elementAt(3),
					(Time) seq.elementAt(4),
					(RevokedCertificates) seq.elementAt(5),
					asnExtensions == null ? null : (Extensions) asnExtensions.getContent());
		}
	}
}
