package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1ChoiceValue;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Tagged;
import com.melrinia.security.core.logging.LogFactory;
import com.melrinia.security.core.logging.LogSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CHOICE value, either a full name under context tag 0 or a name relative to the CRL issuer under
 * tag 1.
 */
public class DistributionPointName extends Asn1ChoiceValue {

	private final Asn1Tagged value;// Полное имя или имя относительно
									// издателя реестра отозванных сертификатов
	public static final Asn1Codec TEMPLATE = new DistributionPointNameDecoder();

	final static LogSink LOG = LogFactory.create(DistributionPointName.class);

	public DistributionPointName(GeneralNames fullName) {
		LOG.debug("fullName = " + fullName);

		value = new Asn1Tagged(Asn1Tag.fromNumber(0L), fullName);
	}

	public DistributionPointName(RDN nameRelativeToCrlIssuer) {
		LOG.debug("nameRelativeToCRLIssuer = " + nameRelativeToCrlIssuer);

		value = new Asn1Tagged(Asn1Tag.fromNumber(1L), nameRelativeToCrlIssuer);
	}

	public final Asn1Tagged getValue() {
		return value;
	}

	/**
	 * Reports whether this is the full-name form; the relative-name form uses tag 1.
	 */
	public final boolean isFullName() {
		return value.getTag().equals(Asn1Tag.fromNumber(0L));
	}

	@Override
	public final void encodeTo(Asn1Tag tag, OutputStream out) throws IOException {
		// The tag argument is passed to the wrapped tagged value when encoding.
		value.encodeTo(tag, out);
	}

	@Override
	public final Asn1Tag getTag() {
		return value.getTag();
	}

	@Override
	public String toString() {
		return "DistributionPointName [value=" + value + ']';
	}
}
