/*
 * Models an ASN.1 SEQUENCE of a key-agreement recipient identifier followed by an encrypted key
 * octet string, with conversion to and from its encoding. getInstance decodes bytes through the
 * static TEMPLATE. The template's decode reads the two elements by position and hands them to the
 * constructor. encode writes them back in the same order. The template decodes the first element
 * with KeyAgreeRecipientIdentifier.TEMPLATE, so that class's template must already be initialised.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientEncryptedKey extends AbstractASN1Sequence {

	private static final class RecipientEncryptedKeyTemplate extends
			AbstractASN1Sequence.AbstractTemplateSequence {

		public RecipientEncryptedKeyTemplate() {
			// The element order here fixes the positions that decode reads: index 0 is the
			// identifier and index 1 is the encrypted key.
			seqt.addElement(KeyAgreeRecipientIdentifier.TEMPLATE);
			seqt.addElement(ASN1OctetString.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws InvalidBERException, IOException {

			ASN1Sequence seq = getSequence(tag, is);
			Assert.debugAssert(seq.size() == 2);

			KeyAgreeRecipientIdentifier rid = (KeyAgreeRecipientIdentifier) seq
					.elementAt(0);

			ASN1OctetString encryptedKey = (ASN1OctetString) seq.elementAt(1);

			return new RecipientEncryptedKey(rid, encryptedKey);
		}

	}

	public static final ASN1Template TEMPLATE;
	static {
		TEMPLATE = new RecipientEncryptedKeyTemplate();
	}

	private KeyAgreeRecipientIdentifier rid;
	private ASN1OctetString encryptedKey;

	public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid,
			ASN1OctetString encryptedKey) {
		super(RecipientEncryptedKey.class);
		PKIXUtils.verifyNotNull(rid, encryptedKey);
		this.rid = rid;
		this.encryptedKey = encryptedKey;
	}

	/**
	 * Replaces the identifier in place; the next call to encode writes the new value.
	 */
	public void setRid(KeyAgreeRecipientIdentifier rid) {
		this.rid = rid;
	}

	public void setEncryptedKey(ASN1OctetString encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public KeyAgreeRecipientIdentifier getRid() {
		return rid;
	}

	public ASN1OctetString getEncryptedKey() {
		return encryptedKey;
	}

	public static RecipientEncryptedKey getInstance(byte[] encoding)
			throws PKIXException {
		try {
			return (RecipientEncryptedKey) ASN1Util
					.decode(TEMPLATE, encoding);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	/**
	 * The field order mirrors the template, so the output decodes back through getInstance.
	 */
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(rid);
		seq.addElement(encryptedKey);
		seq.encode(tag, os);
	}

}
