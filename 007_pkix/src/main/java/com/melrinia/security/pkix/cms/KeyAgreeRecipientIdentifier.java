/*
 * Models the CMS key-agreement recipient identifier as a choice between an IssuerAndSerialNumber
 * and a RecipientKeyIdentifier carried under context tag [0]. Instances come from the two factory
 * methods, or from getInstance, which decodes bytes through TEMPLATE. The template's decode reads
 * the choice and picks the Type from its tag number. The stored Type then drives getTag and the
 * typed accessors, which return null for the branch not held.
 */
package com.melrinia.security.pkix.cms;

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

public class KeyAgreeRecipientIdentifier extends AbstractASN1Choice {

	public enum Type {
		ISSUER_AND_SERIAL_NUMBER,
		R_KEY_ID
	}

	private final Type type;

	/**
	 * The caller must pass a value of the class matching type, because the accessors cast value on
	 * the strength of type alone and a mismatch fails with ClassCastException.
	 */
	KeyAgreeRecipientIdentifier(Type type, ASN1Value value) {
		super(KeyAgreeRecipientIdentifier.class, value);
		this.type = type;
	}

	public static KeyAgreeRecipientIdentifier getInstanceIssuerAndSerialNum(
			IssuerAndSerialNumber issuerAndSerNum) {
		return new KeyAgreeRecipientIdentifier(Type.ISSUER_AND_SERIAL_NUMBER,
				issuerAndSerNum);
	}

	public static KeyAgreeRecipientIdentifier getInstanceRKeyId(
			RecipientKeyIdentifier rKeyId) {
		return new KeyAgreeRecipientIdentifier(Type.R_KEY_ID, rKeyId);
	}

	public static KeyAgreeRecipientIdentifier getInstance(byte[] encoded)
			throws PKIXException {
		try {
			return (KeyAgreeRecipientIdentifier) ASN1Util.decode(
					KeyAgreeRecipientIdentifier.TEMPLATE, encoded);
		} catch (InvalidBERException e) {
			// BER decoding errors are wrapped in a PKIXException with code
			// INCORRECT_DECODING_ASN1, so callers handle a single exception type.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	public Type getType() {
		return type;
	}

	@Override
	public ASN1Tag getTag() {
		ASN1Tag tag;
		if (type == Type.ISSUER_AND_SERIAL_NUMBER) {
			tag = IssuerAndSerialNumber.TAG;
		} else {
			Assert.debugAssert(type == Type.R_KEY_ID);
			// rKeyId is written under context tag [0], the same tag the template registers for
			// RecipientKeyIdentifier, so an encoded value decodes back to R_KEY_ID.
			tag = ASN1Tag.get(0);
		}
		return tag;
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		if (type == Type.ISSUER_AND_SERIAL_NUMBER) {
			return (IssuerAndSerialNumber) value;
		}
		return null;
	}
	
	public RecipientKeyIdentifier getRKeyId() {
		if (type == Type.R_KEY_ID) {
			return (RecipientKeyIdentifier) value;
		}
		return null;
	}
	
	public boolean isIssuerAndSerialNumber() {
		if (type == Type.ISSUER_AND_SERIAL_NUMBER) {
			return true;
		}
		return false;
	}

	public boolean isRKeyId() {
		if (type == Type.R_KEY_ID) {
			return true;
		}
		return false;
	}

	/**
	 * Шаблон для разбора идентификатора получателя
	 */
	public static final ASN1Template TEMPLATE = new IdentifierTemplate();

	private static final class IdentifierTemplate extends
			AbstractTemplateChoice {
		public IdentifierTemplate() {
			// IssuerAndSerialNumber is registered with its own tag and RecipientKeyIdentifier
			// under [0]; decode later separates the two only by tag number.
			choicet.addElement(IssuerAndSerialNumber.TEMPLATE);
			choicet.addElement(ASN1Tag.get(0), RecipientKeyIdentifier.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(InputStream is)
				throws InvalidBERException, IOException {

			ASN1Choice choice = (ASN1Choice) this.choicet.decode(is);

			// тег [0] означает rKeyId, иначе issuerAndSerialNumber
			Type type;
			// Only the tag number is compared, so number 0 selects R_KEY_ID and any other number,
			// such as that of IssuerAndSerialNumber.TAG, selects ISSUER_AND_SERIAL_NUMBER.
			if (choice.getTag().getNum() == 0) {
				type = Type.R_KEY_ID;
			} else {
				type = Type.ISSUER_AND_SERIAL_NUMBER;
			}
			ASN1Value value = choice.getValue();
			return new KeyAgreeRecipientIdentifier(type, value);
		}
	}
}
