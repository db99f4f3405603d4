/*
 * Represents the Holder of an attribute certificate, made of three optional parts: the issuer and
 * serial of a base certificate, a list of entity names, and object digest info. encode emits each
 * part as an optional element under context tags [0], [1] and [2]. HolderTemplate registers the
 * same tags and reads the parts back by position, so the two tag lists must stay aligned.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Структура attribute Certificate SEQUENCE.
 */
public class Holder extends AbstractASN1Sequence {

	/**
	 * @param baseCertificateID идентификация сертификата, на который
	 * 							накладывается действие атрибута
	 * @param entityName 		список имен, обладающих атрибутом
	 * @param objectDigestInfo	данные для проверки аттрибута ввиде хэша
	 */
	public Holder(IssuerSerial baseCertificateID, GeneralNames entityName,
			ObjectDigestInfo objectDigestInfo) {
		// No part is required and none is checked, so all three arguments may be null.
		super(Holder.class);

		this.baseCertificateID = baseCertificateID;
		this.entityName = entityName;
		this.objectDigestInfo = objectDigestInfo;
	}

	public IssuerSerial getBaseCertificateID() {
		return baseCertificateID;
	}

	public GeneralNames getEntityName() {
		return entityName;
	}

	public ObjectDigestInfo getObjectDigestInfo() {
		return objectDigestInfo;
	}



	public static Holder getInstance(byte[] encoded) throws PKIXException {
		try {
			return (Holder) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException ex) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
		}
	}



	@Override
	public void encode(ASN1Tag tag, OutputStream stream) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		// These tag numbers must match the ones registered in HolderTemplate, or a written Holder
		// would not decode back.
		seq.addOptionalElement(ASN1Tag.get(0), baseCertificateID);
		seq.addOptionalElement(ASN1Tag.get(1), entityName);
		seq.addOptionalElement(ASN1Tag.get(2), objectDigestInfo);
		seq.encode(tag, stream);
	}



	private static final class HolderTemplate
			extends AbstractTemplateSequence {

		public HolderTemplate() {
			seqt.addOptionalElement(ASN1Tag.get(0), IssuerSerial.TEMPLATE);
			seqt.addOptionalElement(ASN1Tag.get(1), GeneralNames.TEMPLATE);
			seqt.addOptionalElement(ASN1Tag.get(2), ObjectDigestInfo.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream stream)
				throws IOException, InvalidBERException {

			// Positions 0 to 2 follow the registration order in the constructor, one position for
			// each optional part.
			ASN1Sequence seq = (ASN1Sequence) seqt.decode(tag, stream);
			return new Holder(
					(IssuerSerial) seq.elementAt(0),
					(GeneralNames) seq.elementAt(1),
					(ObjectDigestInfo) seq.elementAt(2)
			);
		}

	}



	private final IssuerSerial baseCertificateID;

	private final GeneralNames entityName;

	private final ObjectDigestInfo objectDigestInfo;



	/**
	 * Shared decoder instance used by getInstance.
	 */
	public static final ASN1Template TEMPLATE = new HolderTemplate();

}
