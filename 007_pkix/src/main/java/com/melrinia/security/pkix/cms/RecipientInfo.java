/*
 * Represents a CHOICE among five recipient-info alternatives and records in a Type field which one
 * is held. Key-transport and key-agreement values have their own templates and typed getters,
 * while the alternatives tagged 2, 3 and 4 are kept only as ASN1Any values. Decoding goes through
 * TEMPLATE, whose decode maps the decoded tag number to a Type. getTag maps each Type back to the
 * same tag for encoding, so the two switches must change together. The constructor checks the
 * value with PKIXUtils.verifyNotNull.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;

public class RecipientInfo extends AbstractASN1Choice {

	public enum Type {
		KEY_TRANS_RECIPIENT_INFO, KEY_ARGEE_RECIPIENT_INFO, KEK_RECIPIENT_INFO, PASSWORD_RECIPIENT_INFO, OTHER_RECIPIENT_INFO;
	}

	private static final class RecipientInfoTemplate extends
			AbstractASN1Choice.AbstractTemplateChoice {

		public RecipientInfoTemplate() {
			// Only this first alternative is added without an explicit tag; the others use tag
			// numbers 1 to 4, which both decode and getTag rely on.
			choicet.addElement(KeyTransRecipientInfo.TEMPLATE);
			choicet
					.addElement(ASN1Tag.get(1), KeyAgreeRecipientInfo.TEMPLATE);
			choicet.addElement(ASN1Tag.get(2), ASN1Any.TEMPLATE);
			choicet.addElement(ASN1Tag.get(3), ASN1Any.TEMPLATE);
			choicet.addElement(ASN1Tag.get(4), ASN1Any.TEMPLATE);
		}

		public final ASN1Value decode(InputStream is) throws InvalidBERException,
				IOException {
			ASN1Choice choice = (ASN1Choice) choicet.decode(is);
			ASN1Tag t = choice.getTag();
			Type type;
			switch ((int) t.getNum()) {
				case 1 :
					type = Type.KEY_ARGEE_RECIPIENT_INFO;
					break;
				case 2 :
					type = Type.KEK_RECIPIENT_INFO;
					break;
				case 3 :
					type = Type.PASSWORD_RECIPIENT_INFO;
					break;
				case 4 :
					type = Type.OTHER_RECIPIENT_INFO;
					break;
				// Any tag number outside 1 to 4 lands here, which is how the untagged
				// key-transport alternative is recognised.
				default :
					type = Type.KEY_TRANS_RECIPIENT_INFO;
			}
			ASN1Value val = choice.getValue();
			return new RecipientInfo(type, val);
		}
	}

	public final static ASN1Template TEMPLATE;

	static {
		TEMPLATE = new RecipientInfoTemplate();
	}

	private final Type type;

	/**
	 * Package-private; outside code builds instances through the factory methods below, each of
	 * which fixes the Type that matches its argument's class.
	 */
	RecipientInfo(Type type, ASN1Value val) {
		super(RecipientInfo.class, val);
		this.type = type;
		PKIXUtils.verifyNotNull(val);
	}

	public static RecipientInfo getInstanceKeyTrans(KeyTransRecipientInfo info){
		return new RecipientInfo(Type.KEY_TRANS_RECIPIENT_INFO, info);
	}
	
	public static RecipientInfo getInstanceKeyAgree(KeyAgreeRecipientInfo info){
		return new RecipientInfo(Type.KEY_ARGEE_RECIPIENT_INFO, info);
	}
	
	/**
	 * The KEK, password and other alternatives accept any value, and no typed getter in this class
	 * unpacks them.
	 */
	public static RecipientInfo getInstanceKEK(ASN1Any any) {
		return new RecipientInfo(Type.KEK_RECIPIENT_INFO, any);
	}
 	
	public static RecipientInfo getInstancePassword(ASN1Any any) {
		return new RecipientInfo(Type.PASSWORD_RECIPIENT_INFO, any);
	}
	
	public static RecipientInfo getInstanceOther(ASN1Any any) {
		return new RecipientInfo(Type.OTHER_RECIPIENT_INFO, any);
	}

	public static RecipientInfo getInstance(byte[] encoding)
			throws PKIXException {
		try {
			return (RecipientInfo) ASN1Util.decode(TEMPLATE, encoding);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	/**
	 * Returns null rather than throwing when another alternative is held, so check getType first
	 * to tell the two outcomes apart.
	 */
	public KeyTransRecipientInfo getTransRecipient() {
		if(type == Type.KEY_TRANS_RECIPIENT_INFO){
			return (KeyTransRecipientInfo) value;
		}else {
			return null;
		}
	}
	
	public KeyAgreeRecipientInfo getKeyAgree() {
		if(type == Type.KEY_ARGEE_RECIPIENT_INFO){
			return (KeyAgreeRecipientInfo) value;
		}else {
			return null;
		}
	}

	public Type getType() {
		return type;
	}

	@Override
	public ASN1Tag getTag() {
		ASN1Tag t;
		switch (type) {
			case KEY_TRANS_RECIPIENT_INFO :
				t = KeyTransRecipientInfo.TAG;
				break;
			case KEY_ARGEE_RECIPIENT_INFO :
				t = ASN1Tag.get(1);
				break;
			case KEK_RECIPIENT_INFO :
				t = ASN1Tag.get(2);
				break;
			case PASSWORD_RECIPIENT_INFO :
				t = ASN1Tag.get(3);
				break;
			// The default branch covers OTHER_RECIPIENT_INFO, the one Type not listed, and
			// produces tag 4 to match the template.
			default :
				Assert.debugAssert(type == Type.OTHER_RECIPIENT_INFO);
				t = ASN1Tag.get(4);
		}
		return t;
	}
}
