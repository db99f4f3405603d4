/*
 * Holds an access method identifier and a general-name location, and writes them in that order as
 * a two-element sequence. Both are passed to a null check in the constructor, and each setter
 * checks its own argument. Decoding through TEMPLATE reads the two elements back by position and
 * builds a new instance through the constructor, so decoded objects pass the same check. isOCSP
 * compares the method's text form against a fixed identifier string.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <dir>
 *    <dt>AccessDescription  ::=  SEQUENCE {</dt>
 *    <dd>accessMethod        OBJECT IDENTIFIER,</dd>
 *    <dd>accessLocation      GeneralName</dd>
 *    <dt>}</dt>
 * </dir>
 */
@SuppressWarnings("serial")
public class AccessDescription extends AbstractASN1Sequence {

	private ASN1ObjectIdentifier accessMethod;
	private GeneralName accessLocation;

	/**
	 * Конструктор описания доступа.
	 *
	 * @param accessMethod - метод доступа
	 * @param accessLocation - местоположение
	 */
	public AccessDescription(ASN1ObjectIdentifier accessMethod,
			GeneralName accessLocation) {

		super(AccessDescription.class);
		debug("accessMethod = " + accessMethod + ", accessLocation = "
				+ accessLocation);
		
		// Both arguments go through one null-check call before either field is assigned.
		PKIXUtils.verifyNotNull(accessMethod, accessLocation);
		this.accessMethod = accessMethod;
		this.accessLocation = accessLocation;
	}

	/**
	 * Установка значения метода доступа.
	 *
	 * @param accessMethod - метод доступа
	 */
	public void setAccessMethod(ASN1ObjectIdentifier accessMethod) {
		debug("accessMethod = " + accessMethod);
		
		PKIXUtils.verifyNotNull(accessMethod);
		this.accessMethod = accessMethod;
	}

	/**
	 * Получение значения метода доступа.
	 *
	 * @return метод доступа
	 */
	public ASN1ObjectIdentifier getAccessMethod() {
		return this.accessMethod;
	}

	/**
	 * Установка значения местоположения доступа.
	 *
	 * @param accessLocation - местоположение доступа
	 */
	public void setAccessLocation(GeneralName accessLocation) {
		debug("accessLocation = " + accessLocation);
		
		PKIXUtils.verifyNotNull(accessLocation);
		this.accessLocation = accessLocation;
	}

	/**
	 * Получение значения местоположения доступа.
	 *
	 * @return местоположение доступа
	 */
	public GeneralName getAccessLocation() {
		return this.accessLocation;
	}

	/**
	 * Проверка, не является ли поле метода доступа OCSP.
	 *
	 * @return true, если да
	 */
	public boolean isOCSP() {
		// The comparison uses the string form of the identifier, so it gives true only when
		// toString of the method equals this literal exactly; a method with any other text gives
		// false.
		String OCSP = "1.3.6.1.5.5.7.48.1";
		return OCSP.equals(this.accessMethod.toString());
	}

	@Override
	public void encode(ASN1Tag expTag, OutputStream os) throws IOException {
		// Element order must match the template: method first, location second, because decode
		// reads them back by index.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(accessMethod);
		seq.addElement(accessLocation);
		seq.encode(expTag, os);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("AccessDescription [");
		sb.append("accessMethod=").append(accessMethod);
		sb.append(", accessLocation=").append(accessLocation);
		sb.append("]");
		return sb.toString();
	}


	public static final ASN1Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateSequence {
		public Template() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE); // accessMethod
			seqt.addElement(GeneralName.TEMPLATE); // accessLocation
		}

		@Override
		public final ASN1Value decode(ASN1Tag expTag, InputStream is)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = getSequence(expTag, is);

			// Indexes 0 and 1 follow the order in which the template constructor added the element
			// templates, and the casts rely on that order.
			ASN1ObjectIdentifier accessMethod = (ASN1ObjectIdentifier) seq.elementAt(0);
			GeneralName accessLocation = (GeneralName) seq.elementAt(1);

			return new AccessDescription(accessMethod, accessLocation);
		}
	}
}
