/*
 * Represents an attribute certificate issuer as a choice between a GeneralNames value and a V2Form
 * value tagged [0]. A Type field records which of the two is held. The factory methods fix the
 * type at creation, and getTag, the typed getters and the is-methods all branch on that field.
 * Decoding through TEMPLATE sets the type from the tag number of the matched alternative.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * <dir>
 *    <dt>AttCertIssuer ::= CHOICE {</dt>
 *    <dd>v1Form   GeneralNames,  -- MUST NOT be used in this profile</dd>
 *    <dd>v2Form   [0] V2Form     -- v2 only</dd>
 *    <dt>}</dt>
 * </dir>
 */
public class AttCertIssuer extends AbstractASN1Choice {
	private final Type type;


	/**
	 * The constructor is package-private, so outside callers use the two factories or getInstance,
	 * each of which passes a type that matches its value.
	 */
	AttCertIssuer(Type type, ASN1Value value) {
		super(AttCertIssuer.class, value);
		this.type = type;
	}

	public static AttCertIssuer getInstanceV1Form(GeneralNames gnames) {
		return new AttCertIssuer(Type.V1_FORM, gnames);
	}

	public static AttCertIssuer getInstanceV2Form(V2Form form) {
		return new AttCertIssuer(Type.V2_FORM, form);
	}

	/**
	 * Создание экземпляра AttCertIssuer по DER-представлению значения.
	 *
	 * @param encoded - набор байтов с DER-представлением данного АСN-значения
	 * @return экземпляр AttCertIssuer
	 * @throws PKIXException
	 */
	public static AttCertIssuer getInstance(byte[] encoded)
			throws PKIXException {

		try {
			return (AttCertIssuer) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	public Type getType() {
		return type;
	}

	@Override
	public ASN1Tag getTag() {
		// V1_FORM reuses the tag of GeneralNames itself. V2_FORM returns context tag 0, matching
		// the tag registered for V2Form in the template.
		if (type == Type.V1_FORM)
			return GeneralNames.TAG;
		else {
			Assert.debugAssert(type == Type.V2_FORM);
			return ASN1Tag.get(0);
		}
	}

	/**
	 * Returns null when the other form is held, so callers check isV1Form or getType before using
	 * the result.
	 */
	public GeneralNames getV1Form() {
		if (type == Type.V1_FORM)
			return (GeneralNames) value;
		else
			return null;
	}

	public V2Form getV2Form() {
		if (type == Type.V2_FORM)
			return (V2Form) value;
		else
			return null;
	}

	public boolean isV1Form() {
		if (type == Type.V1_FORM)
			return true;
		else
			return false;
	}

	public boolean isV2Form() {
		if (type == Type.V2_FORM)
			return true;
		else
			return false;
	}


	public static enum Type {
		V1_FORM, V2_FORM;
	}

	public static final ASN1Template TEMPLATE = new Template();

	private static final class Template extends AbstractTemplateChoice {
		public Template() {
			choicet.addElement(GeneralNames.TEMPLATE);
			choicet.addElement(ASN1Tag.get(0), V2Form.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(InputStream is)
				throws InvalidBERException, IOException {

			ASN1Choice choice = (ASN1Choice) choicet.decode(is);
			
			Type type;
			// Only tag number 0 selects V2_FORM; a matched alternative with any other tag number
			// is taken as V1_FORM.
			if (choice.getTag().getNum() == 0)
				type = Type.V2_FORM;
			else
				type = Type.V1_FORM;
			
            ASN1Value value = choice.getValue();
            return new AttCertIssuer(type, value);			
		}
	}
}
