/*
 * Keeps the not-before and not-after times of an attribute certificate validity period as two
 * generalized times and encodes them as a two-element sequence in that order. The constructor
 * takes both times through a null check. getInstance decodes bytes through TEMPLATE, whose decode
 * reads the two times by position and calls that constructor, and wraps InvalidBERException in
 * PKIXException. The setters replace either time directly.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1GeneralizedTime;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("serial")
/**
 * Класс AttCertValidityPeriod.
 *
 * <dir>
 *   <dt>AttCertValidityPeriod ::= SEQUENCE {</dt>
 *   <dd>notBeforeTime  GeneralizedTime,</dd>
 *   <dd>notAfterTime   GeneralizedTime</dd>
 *   <dt>}</dt>
 * </dir>
 */
public class AttCertValidityPeriod extends AbstractASN1Sequence {

	private ASN1GeneralizedTime notBeforeTime;
	private ASN1GeneralizedTime notAfterTime;


	public AttCertValidityPeriod(ASN1GeneralizedTime notBeforeTime,
			ASN1GeneralizedTime notAfterTime) {
		super(AttCertValidityPeriod.class);
		PKIXUtils.verifyNotNull(notBeforeTime, notAfterTime);

		this.notBeforeTime = notBeforeTime;
		this.notAfterTime = notAfterTime;
	}

	public ASN1GeneralizedTime getNotBeforeTime() {
		return notBeforeTime;
	}

	public void setNotBeforeTime(ASN1GeneralizedTime notBeforeTime) {
		this.notBeforeTime = notBeforeTime;
	}

	public ASN1GeneralizedTime getNotAfterTime() {
		return notAfterTime;
	}

	public void setNotAfterTime(ASN1GeneralizedTime notAfterTime) {
		this.notAfterTime = notAfterTime;
	}

	/**
	 * Возвращает экземпляр класса AttCertValidityPeriod из значения, закодированного
	 * в DER-формате. В случае неверного формата кодирования возникает исключение,
	 * охватывающее InvalidBERException.
	 *
	 * @param encoded - закодированное в DER-формате значение
	 * @return
	 * @throws PKIXException
	 */
	public static AttCertValidityPeriod getInstance(byte[] encoded)
			throws PKIXException {

		try {
			return (AttCertValidityPeriod) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException e) {
			// Callers see only PKIXException for malformed input; the original InvalidBERException
			// is kept as the cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	@Override
	public void encode(ASN1Tag expTag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		// The order matters: decode reads index 0 as notBeforeTime and index 1 as notAfterTime, so
		// swapping the two lines here would swap the times after a round trip.
		seq.addElement(notBeforeTime);
		seq.addElement(notAfterTime);
		seq.encode(expTag, os);
	}

	public static final ASN1Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateSequence {
		public Template() {
			// Both element templates are the same generalized-time template, so the two fields are
			// told apart only by position.
			seqt.addElement(ASN1GeneralizedTime.TEMPLATE);
			seqt.addElement(ASN1GeneralizedTime.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag expTag, InputStream is)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = getSequence(expTag, is);
			// The casts hold because the template declares a generalized time in each of the two
			// slots.
			ASN1GeneralizedTime notBeforeTime = (ASN1GeneralizedTime) seq.elementAt(0);
			ASN1GeneralizedTime notAfterTime = (ASN1GeneralizedTime) seq.elementAt(1);
			
			return new AttCertValidityPeriod(notBeforeTime, notAfterTime);
		}
	}
}
