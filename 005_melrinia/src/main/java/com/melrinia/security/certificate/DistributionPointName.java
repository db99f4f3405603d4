package com.melrinia.security.certificate;


import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.core.logging.LogFactory;
import com.melrinia.security.core.logging.LogSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds one of two distribution point name forms, a list of general names under tag [0] or a
 * relative name under tag [1], stored as a tagged value. isFullName and getTag read the choice
 * from that tag. Encoding forwards to the tagged value.
 */
public class DistributionPointName extends AbstractASN1Primitive {

	private final Asn1Tagged value;// Полное имя или имя относительно
									// издателя реестра отозванных сертификатов
	public static final ASN1Template TEMPLATE = new DistributionPointNameDecoder();

	final static LogSink LOG = LogFactory.create(DistributionPointName.class);

	public DistributionPointName(GeneralNames fullName) {
		LOG.debug("fullName = " + fullName);

		// Tag [0] marks the full-name form; isFullName tests for it, and DistributionPoint reads
		// GeneralNames only after that test.
		value = new Asn1Tagged(ASN1Tag.get(0L), fullName);
	}

	public DistributionPointName(RDN nameRelativeToCrlIssuer) {
		LOG.debug("nameRelativeToCRLIssuer = " + nameRelativeToCrlIssuer);

		// Tag [1] marks the name relative to the CRL issuer.
		value = new Asn1Tagged(ASN1Tag.get(1L), nameRelativeToCrlIssuer);
	}

	public final Asn1Tagged getValue() {
		return value;
	}

	public final boolean isFullName() {
		return value.getTag().equals(ASN1Tag.get(0L));
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		value.encode(tag, out);
	}

	@Override
	public final ASN1Tag getTag() {
		// Reports the tag of the chosen form, [0] or [1], so tag matching sees the alternative
		// rather than a fixed type tag.
		return value.getTag();
	}

	@Override
	public String toString() {
		return "DistributionPointName [value=" + value + ']';
	}
}
