/*
 * Models a CRL distribution point with three optional parts: a point name, reason flags and a CRL
 * issuer. It encodes them in a SEQUENCE under context tags [0], [1] and [2]. The constructor
 * rejects a point that has reasons but neither a name nor an issuer. getUniformResourceIdentifier
 * pulls a URI out of a full-name point name for callers that need a download location.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1IA5String;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn12.PrimitiveEncodable;
import com.melrinia.security.core.exceptions.MessageException;

import java.io.IOException;
import java.io.OutputStream;

public class DistributionPoint extends PrimitiveEncodable {

	private final DistributionPointName distributionPointName;// Точка распределения

	private ReasonFlags reasons;

	private GeneralNames crlIssuer;// Издатель реестра Отозванных сертификатов

	public static final ASN1Template TEMPLATE = new DistributionPointDecoder();

	public DistributionPoint(DistributionPointName distrPoint,
			final ReasonFlags reasons, final GeneralNames names)
			throws MessageException {
		super(DistributionPoint.class);

		debug("distrPoint = " + distrPoint + ", reasons = " + reasons
				+ ", names = " + names);

		// Only the case of reasons alone is refused; a point with all three parts null is
		// accepted.
		if (reasons != null && distrPoint == null && names == null)
			throw new MessageException(
					"DistributionPoint MUST NOT consist of only the reasons field");

		distributionPointName = distrPoint;
		this.reasons = reasons;
		crlIssuer = names;
	}

	public final ASN1IA5String getUniformResourceIdentifier() {
		GeneralName name;

		// Only a full name, tagged [0], holds GeneralNames; a name relative to the CRL issuer
		// gives null.
		if (distributionPointName != null
				&& distributionPointName.isFullName()) {
			GeneralNames names = (GeneralNames) distributionPointName
					.getValue().getValue();
			// Only the first GeneralName is examined; a URI later in the list is not found, and
			// null is returned if the first entry is of another type.
			name = (GeneralName) names.getElement(0);

			if (name.getType() == GeneralNameTag.UNIFORM_RES_ID)
				return (ASN1IA5String) name.getWrapped();
		}
		return null;
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence record = new ASN1Sequence();
		// Tag [0] is added with an explicit wrapper, matching the ASN1Explicit template in
		// DistributionPointDecoder, while [1] and [2] are added directly under their tags.
		record.addOptionalExplicitElement(ASN1Tag.get(0L), distributionPointName);
		record.addOptionalElement(ASN1Tag.get(1L), reasons);
		record.addOptionalElement(ASN1Tag.get(2L), crlIssuer);

		record.encode(tag, out);
	}

	@Override
	public String toString() {
		return "DistributionPoint [distrPoint=" + distributionPointName
				+ ", reasons=" + reasons + ", names=" + crlIssuer + ']';
	}
}
