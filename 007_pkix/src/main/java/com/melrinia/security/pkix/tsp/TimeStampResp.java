/*
 * Models a time-stamp response as an ASN.1 sequence: a required status followed by an optional
 * token held as ContentInfo. encode writes the status and then the token when it is set. The
 * static TEMPLATE decodes the same two positions and rebuilds the object through the constructor
 * and setTimeStampToken.
 */
package com.melrinia.security.pkix.tsp;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.cms.ContentInfo;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents information about time-stamp response
 */
public class TimeStampResp extends AbstractASN1Sequence {
	/**
	 * Статус ответа
	 * */
	private PKIStatusInfo status;

	/**
	 * Запрашиваемый штамп времени
	 * */
	private ContentInfo timeStampToken;

	/**
	 * <pre>
	 * TimeStampResp ::= SEQUENCE  {
	 * status                  PKIStatusInfo,
	 * timeStampToken          TimeStampToken     OPTIONAL  }
	 * </pre>
	 * */
	public TimeStampResp(PKIStatusInfo status) {
		super(TimeStampResp.class);
		debug("STATUS = " + status);
		// A null status throws NullPointerException here and in setStatus, so status is never
		// null.
		PKIXUtils.verifyNotNull(status);
		this.status = status;
	}

	public PKIStatusInfo getStatus() {
		return status;
	}

	public void setStatus(PKIStatusInfo status) {
		debug("STATUS = " + status);
		PKIXUtils.verifyNotNull(status);
		this.status = status;
	}

	public ContentInfo getTimeStampToken() {
		return timeStampToken;
	}

	public void setTimeStampToken(ContentInfo timeStampToken) {
		debug("timeStampToken = " + timeStampToken);
		this.timeStampToken = timeStampToken;
	}

	@Override
	public void encode(ASN1Tag t, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(status);
		// The token is added as optional, so a response can carry only a status.
		seq.addOptionalElement(timeStampToken);
		seq.encode(t, os);
	}

	@Override
	public String toString() {
		return "TimeStampResp [status=" + status + ", timeStampToken="
				+ timeStampToken + "]";
	}

	private static final class TimeStampRespTemplate extends
			AbstractASN1Sequence.AbstractTemplateSequence {
		public TimeStampRespTemplate() {
			seqt.addElement(PKIStatusInfo.TEMPLATE);
			// The order here must mirror encode, because decode reads the status at index 0 and
			// the token at index 1.
			seqt.addOptionalElement(ContentInfo.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag t, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(t, is);
			PKIStatusInfo status = (PKIStatusInfo) seq.elementAt(0);
			ContentInfo timeStampToken = (ContentInfo) seq.elementAt(1);

			TimeStampResp resp = new TimeStampResp(status);
			// The token from position 1 is passed on unchecked, because setTimeStampToken accepts
			// null.
			resp.setTimeStampToken(timeStampToken);

			return resp;
		}
	}

	public static final ASN1Template TEMPLATE = new TimeStampRespTemplate();
}
