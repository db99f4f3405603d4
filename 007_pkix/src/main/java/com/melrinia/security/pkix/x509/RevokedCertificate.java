/*
 * Models one CRL entry: a certificate serial number, its revocation time and optional entry
 * extensions. The constructor and the template's decode both fill the three fields, and encode
 * writes them back in the same order as a SEQUENCE, leaving the extensions out when null.
 * RevokedCertificates uses TEMPLATE as its element template and finds entries through getCertSN.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Time;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One entry of the revokedCertificates list of a CRL (RFC 5280, 5.1).
 * <pre>
 *  RevokedCertificate ::= SEQUENCE  {
 *       userCertificate         CertificateSerialNumber,
 *       revocationDate          Time,
 *       crlEntryExtensions      Extensions OPTIONAL
 * }
 * </pre>
 */
public class RevokedCertificate extends AbstractASN1Sequence {

	private final ASN1Integer certSN;
	private final Time revocationDate;
	/**
	 * Null when the entry has no extensions (such as the CRL reason).
	 */
	private final Extensions crlEntryExtensions;

	public static final ASN1Template TEMPLATE = new RevokedCertificateTemplate();

	/**
	 * Only certSN and revocationDate go to verifyNotNull, because null extensions mean the entry
	 * has none; the debug line runs before that call, so it logs whatever arguments were given.
	 */
	public RevokedCertificate(ASN1Integer certSN, Time revocationDate, Extensions crlEntryExtensions) {
		super(RevokedCertificate.class);
		debug("certSN = " + certSN + ", revocationDate = " + revocationDate + ", exts = " + crlEntryExtensions);
		PKIXUtils.verifyNotNull(certSN, revocationDate);
		this.certSN = certSN;
		this.revocationDate = revocationDate;
		this.crlEntryExtensions = crlEntryExtensions;
	}

	public ASN1Integer getCertSN() {
		return certSN;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		// The element order must match the template's, so that decode's indices 0 to 2 find the
		// same fields.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(certSN);
		seq.addElement(revocationDate);
		seq.addOptionalElement(crlEntryExtensions);
		// Writing with the given tag lets an enclosing structure apply an implicit tag in place of
		// SEQUENCE.
		seq.encode(tag, out);
	}

	@Override
	public String toString() {
		return "RevokedCertificate [certSN=" + certSN + ", revocationDate=" + revocationDate
				+ ", crlEntryExtensions=" + crlEntryExtensions + "]";
	}

	private static final class RevokedCertificateTemplate extends AbstractTemplateSequence {

		public RevokedCertificateTemplate() {
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(Time.TEMPLATE);
			seqt.addOptionalElement(Extensions.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			// The indices follow the constructor's element order; elementAt(2) is null when the
			// optional extensions are absent, which the constructor accepts.
			ASN1Sequence seq = getSequence(tag, in);
			return new RevokedCertificate((ASN1Integer) seq.elementAt(0), (Time) seq.elementAt(1),
					(Extensions) seq.elementAt(2));
		}
	}
}
