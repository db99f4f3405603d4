/*
 * Holds an ASN.1 SEQUENCE OF RecipientEncryptedKey entries and decodes one from bytes. The
 * template is built around RecipientEncryptedKey.TEMPLATE, the template used for each element. Its
 * decode wraps the decoded sequence in a new instance through the package-private constructor. The
 * public no-argument constructor passes no sequence to the superclass, unlike the constructor used
 * for decoding.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

public class RecipientEncryptedKeys extends
		AbstractGenericASN1Sequence<RecipientEncryptedKey> {

	private static final class RecipientEncryptedKeysTemplate extends
			AbstractGenericASN1Sequence.AbstractGenericTemplate {

		public RecipientEncryptedKeysTemplate() {
			super(RecipientEncryptedKey.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws IOException, InvalidBERException {
			// The cast assumes that seqt yields an ASN1Sequence, which the package-private
			// constructor below then takes as this instance's content.
			ASN1Sequence seq = (ASN1Sequence) seqt.decode(tag, is);
			return new RecipientEncryptedKeys(seq);
		}

	}

	public static final ASN1Template TEMPLATE;
	static {
		TEMPLATE = new RecipientEncryptedKeysTemplate();
	}

	public RecipientEncryptedKeys() {
		super(RecipientEncryptedKeys.class);
	}

	RecipientEncryptedKeys(ASN1Sequence seq) {
		super(seq, RecipientEncryptedKeys.class);
	}

	public static RecipientEncryptedKeys getInstance(byte[] der)
			throws PKIXException {
		try {
			return (RecipientEncryptedKeys) ASN1Util.decode(TEMPLATE, der);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

}
