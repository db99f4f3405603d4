package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Explicit;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SecureEnvelope;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Mirrors the context tags used in DistributionPoint.encodeTo: 0 for the explicitly tagged name, 1
 * for the reasons and 2 for the CRL issuer.
 */
final class DistributionPointDecoder extends AbstractTypedParser {

	public DistributionPointDecoder() {
		decoders.addOptionalDecoder(Asn1Explicit.decoderFor(Asn1Tag.fromNumber(0L),
				DistributionPointName.TEMPLATE));
		decoders.addDecoder(Asn1Tag.fromNumber(1L), ReasonFlags.decoder);
		decoders.addDecoder(Asn1Tag.fromNumber(2L), GeneralNames.DECODER);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws IOException, Asn1Exception {
		SecureEnvelope record = decodeFields(tag, in);

		Asn1Explicit tagged = (Asn1Explicit) record.getElement(0);
		DistributionPointName distrPoint = (DistributionPointName) tagged.getValue();

		ReasonFlags reasons = (ReasonFlags) record.getElement(1);
		GeneralNames names = (GeneralNames) record.getElement(2);

		// The constructor's MessageException is rethrown as an Asn1Exception so that callers see a
		// single decoding failure type.
		try {
			return new DistributionPoint(distrPoint, reasons, names);
		} catch (Exception ex) {
			throw new Asn1Exception(ex.getMessage());
		}
	}
}
