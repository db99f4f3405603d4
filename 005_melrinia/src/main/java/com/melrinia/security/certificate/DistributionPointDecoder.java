/*
 * Reads a distribution point SEQUENCE whose three fields are all optional and carry context tags
 * [0], [1] and [2]. It unwraps the explicitly tagged name and passes the parts to the
 * DistributionPoint constructor, so that constructor's checks also apply to decoded input.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn12.AbstractTypedParser;

import java.io.IOException;
import java.io.InputStream;

final class DistributionPointDecoder extends AbstractTypedParser {

	public DistributionPointDecoder() {
		// Field [0] is wrapped in an explicit tag around the DistributionPointName choice; fields
		// [1] and [2] are tagged directly.
		decoders.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0L),
				DistributionPointName.TEMPLATE));
		decoders.addOptionalElement(ASN1Tag.get(1L), ReasonFlags.decoder);
		decoders.addOptionalElement(ASN1Tag.get(2L), GeneralNames.TEMPLATE);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws IOException, InvalidBERException {
		ASN1Sequence record = decodeFields(tag, in);

		ASN1Explicit tagged = (ASN1Explicit) record.elementAt(0);
		// An absent [0] field comes back as null, so the name stays null instead of being
		// unwrapped.
		DistributionPointName distrPoint = tagged == null ? null : (DistributionPointName) tagged.getContent();

		ReasonFlags reasons = (ReasonFlags) record.elementAt(1);
		GeneralNames names = (GeneralNames) record.elementAt(2);

		// The constructor's MessageException is rethrown as an InvalidBERException so that callers see a
		// single decoding failure type.
		try {
			return new DistributionPoint(distrPoint, reasons, names);
		} catch (Exception ex) {
			throw new InvalidBERException(ex.getMessage());
		}
	}
}
