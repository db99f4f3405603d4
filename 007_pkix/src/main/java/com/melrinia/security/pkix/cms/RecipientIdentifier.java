/*
 * Represents a CHOICE between an issuer-and-serial-number value and a subject key identifier octet
 * string, and records in a Type field which alternative is held. Decoding goes through TEMPLATE:
 * the choice template reads whichever alternative is present, and decode maps its tag number to a
 * Type. For encoding, getTag maps the Type back to a tag, so the two mappings must stay in step.
 * The typed getters return the value cast to the matching class, or null when the other
 * alternative is held.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1OctetString;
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

@SuppressWarnings("rawtypes")
public class RecipientIdentifier extends AbstractASN1Choice {
	private static final class RecipientIdentifierTemplate extends
			AbstractASN1Choice.AbstractTemplateChoice {

		public RecipientIdentifierTemplate() {
			choicet.addElement(IssuerAndSerialNumber.TEMPLATE);
			// The octet string alternative carries tag 0, while the first alternative is added
			// without an explicit tag. getTag returns IssuerAndSerialNumber.TAG for that first
			// alternative.
			choicet.addElement(ASN1Tag.get(0), ASN1OctetString.TEMPLATE);
		}

		public final ASN1Value decode(InputStream is) throws InvalidBERException,
				IOException {
			ASN1Choice choice = (ASN1Choice) choicet.decode(is);
			ASN1Tag t = choice.getTag();
			// context tag 0 marks the subject key identifier alternative
			Type type = (t.getNum() == 0) ? Type.SUBJECT_KEY_IDENTIFIER : Type.ISSUER_AND_SERIAL_NUMBER;
			ASN1Value val = choice.getValue();
			return new RecipientIdentifier(type, val);
		}
	}

	public enum Type {
		ISSUER_AND_SERIAL_NUMBER, SUBJECT_KEY_IDENTIFIER;
	}
	
	public static final ASN1Template TEMPLATE;

	static {
		TEMPLATE = new RecipientIdentifierTemplate();
	}
	
	private final Type type;
	
	/**
	 * Package-private; outside code builds instances through the two factory methods, each of
	 * which fixes the Type to match its argument's class.
	 */
	RecipientIdentifier(Type type, ASN1Value val){
		super(RecipientIdentifier.class, val);
		this.type = type;
	}

	public static RecipientIdentifier getInstanceIssuerAndSerialNum(IssuerAndSerialNumber value) {
		return new RecipientIdentifier(Type.ISSUER_AND_SERIAL_NUMBER ,value);
	}
	
	public static RecipientIdentifier getInstanceSubjectKeyIdentifier(ASN1OctetString value) {
		return new RecipientIdentifier(Type.SUBJECT_KEY_IDENTIFIER ,value);
	}
	
	public static RecipientIdentifier getInstance(byte[] encoding)
			throws PKIXException {
		try {
			return (RecipientIdentifier) ASN1Util.decode(TEMPLATE, encoding);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	public Type getType(){
		return type;
	}

	@Override
	public ASN1Tag getTag() {
		ASN1Tag tag;
		if (type == Type.ISSUER_AND_SERIAL_NUMBER){
			tag = IssuerAndSerialNumber.TAG;
		}else {
			Assert.debugAssert(type == Type.SUBJECT_KEY_IDENTIFIER);
			// Tag 0 here matches the tag registered for the octet string alternative in the
			// template, so encoding and decoding agree.
			tag = ASN1Tag.get(0);
		}
		return tag;
	}
	
	public IssuerAndSerialNumber getIssuerAndSerialNumber(){
		if (type == Type.ISSUER_AND_SERIAL_NUMBER){
			// The cast relies on the Type having been set together with an IssuerAndSerialNumber
			// value, either by the factory or by decode.
			return (IssuerAndSerialNumber) value;
		} else {
			return null;
		}
	}
		
	public ASN1OctetString getSubjectKeyIdentifier() {
		if (type == Type.SUBJECT_KEY_IDENTIFIER) {
			return (ASN1OctetString) value;
		} else {
			return null;
		}
	}
	
	public boolean isIssuerAndSerialNumber(){
		if (type == Type.ISSUER_AND_SERIAL_NUMBER) 
			return true;
		return false;
	}
	
	public boolean isSubjectKeyIdentifier(){
		if (type == Type.SUBJECT_KEY_IDENTIFIER) 
			return true;
		return false;
	}
}
