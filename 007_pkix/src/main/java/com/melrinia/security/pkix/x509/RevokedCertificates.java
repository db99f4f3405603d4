package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/**
 * The revokedCertificates field of a TBSCertList (RFC 5280, 5.1).
 * <pre>
 *  RevokedCertificates ::= SEQUENCE OF RevokedCertificate
 * </pre>
 */
public class RevokedCertificates extends AbstractGenericASN1Sequence<RevokedCertificate> {

	public static final ASN1Template TEMPLATE = new RevokedCertificatesTemplate();

	public RevokedCertificates() {
		super(RevokedCertificates.class);
	}

	/**
	 * Package-private, so only the template builds an instance from a decoded sequence.
	 */
	RevokedCertificates(ASN1Sequence seq) {
		super(seq, RevokedCertificates.class);
	}

	/**
	 * Returns the entry of the certificate with the given serial number, or null when the list
	 * does not hold it.
	 */
	public RevokedCertificate getRevokedCertificate(ASN1Integer serialNumber) {
		for (int i = 0; i < size(); i++) {
			RevokedCertificate revoked = elementAt(i);
			// A linear scan that returns the first match, so if a serial number appears twice, the
			// later entries are never returned.
			if (revoked.getCertSN().equals(serialNumber))
				return revoked;
		}
		return null;
	}

	private static final class RevokedCertificatesTemplate extends AbstractGenericTemplate {

		public RevokedCertificatesTemplate() {
			super(RevokedCertificate.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			// Each element is decoded with RevokedCertificate.TEMPLATE, as set in the constructor.
			return new RevokedCertificates((ASN1Sequence) seqt.decode(tag, in));
		}
	}
}
