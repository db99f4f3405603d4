/*
 * Holds and encodes a CMS KeyAgreeRecipientInfo sequence of five fields, with the originator
 * wrapped in explicit tag [0] and the optional ukm in explicit tag [1]. Objects are built from the
 * four required fields through the constructor, with ukm added afterwards by setUkm, or they are
 * decoded from bytes by getInstance through TEMPLATE. encode and RecipientInfoTemplate use the
 * same field order and the same tags, so output from one reads back through the other. The
 * constructor and every setter except setUkm pass their argument to PKIXUtils.verifyNotNull.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Integer;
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
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 * RFC 3852:
 *  KeyAgreeRecipientInfo ::= SEQUENCE {
 *         version CMSVersion,  -- always set to 3
 *         originator [0] EXPLICIT OriginatorIdentifierOrKey,
 *         ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 *         keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *         recipientEncryptedKeys RecipientEncryptedKeys
 * }
 * 
 * </pre>
 */
public class KeyAgreeRecipientInfo extends AbstractASN1Sequence {

	private ASN1Integer version;
	private OriginatorIdentifierOrKey originator;
	/**
	 * Null when absent; decoding a sequence with no [1] element leaves this field null.
	 */
	private ASN1OctetString ukm; // optional
	private AlgorithmIdentifier keyEncryptionAlgorithm;
	private RecipientEncryptedKeys recipientEncryptedKeys;

	public KeyAgreeRecipientInfo(ASN1Integer version,
			OriginatorIdentifierOrKey originator,
			AlgorithmIdentifier keyEncryptionAlgorithm,
			RecipientEncryptedKeys recipientEncryptedKeys) {
		super(KeyAgreeRecipientInfo.class);
		// All four required fields are checked before any of them is assigned. ukm is not a
		// constructor argument and stays null until setUkm is called.
		PKIXUtils.verifyNotNull(version, originator, keyEncryptionAlgorithm,
				recipientEncryptedKeys);
		this.version = version;
		this.originator = originator;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.recipientEncryptedKeys = recipientEncryptedKeys;
	}

	/**
	 * Задает версию структуры
	 * 
	 * @param version
	 *            версия. не может быть null
	 */
	public void setVersion(ASN1Integer version) {
		PKIXUtils.verifyNotNull(version);
		this.version = version;
	}

	/**
	 * Задает создателя структуры
	 * 
	 * @param originator
	 *            не может быть null
	 */
	public void setOriginator(OriginatorIdentifierOrKey originator) {
		PKIXUtils.verifyNotNull(originator);
		this.originator = originator;
	}

	/**
	 * Задает ukm
	 * 
	 * @param ukm
	 *            может быть null
	 */
	public void setUkm(ASN1OctetString ukm) {
		// No null check here because ukm is OPTIONAL in the structure, and null is the value
		// decode stores when the [1] element is missing.
		this.ukm = ukm;
	}

	/**
	 * Задает алгоритм шифрования ключа
	 * 
	 * @param kea
	 *            не может быть null
	 */
	public void setKeyEncryptionAlgorithm(AlgorithmIdentifier kea) {
		PKIXUtils.verifyNotNull(kea);
		this.keyEncryptionAlgorithm = kea;
	}

	/**
	 * Задает зашифрованные ключи получателей
	 * 
	 * @param reks
	 *            не может быть null
	 */
	public void setRecipientEncryptedKeys(RecipientEncryptedKeys reks) {
		PKIXUtils.verifyNotNull(reks);
		recipientEncryptedKeys = reks;
	}

	public ASN1Integer getVersion() {
		return version;
	}

	public OriginatorIdentifierOrKey getOriginator() {
		return originator;
	}

	public ASN1OctetString getUkm() {
		return ukm;
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public RecipientEncryptedKeys getRecipientEncryptedKeys() {
		return recipientEncryptedKeys;
	}

	public static KeyAgreeRecipientInfo getInstance(byte[] der)
			throws PKIXException {
		try {
			// A BER decoding error is rethrown as PKIXException with INCORRECT_DECODING_ASN1.
			return (KeyAgreeRecipientInfo) ASN1Util.decode(TEMPLATE, der);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(version);
		// A new [0] wrapper is built on every encode. It must match the explicit [0] template at
		// index 1 of RecipientInfoTemplate.
		seq.addElement(new ASN1Explicit(ASN1Tag.get(0), originator));
		// The element is written under explicit tag [1], matching the optional [1] template at
		// index 2.
		seq.addOptionalExplicitElement(ASN1Tag.get(1), ukm);
		seq.addElement(keyEncryptionAlgorithm);
		seq.addElement(recipientEncryptedKeys);
		// The caller's tag is passed through to the outer sequence.
		seq.encode(tag, os);
	}
	
	private static final class RecipientInfoTemplate extends
			AbstractTemplateSequence {
		public RecipientInfoTemplate() {
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(new ASN1Explicit.Template(ASN1Tag.get(0),
					OriginatorIdentifierOrKey.TEMPLATE));
			// Because this element is optional, decode may find null at index 2 and must check for
			// it.
			seqt.addOptionalElement(new ASN1Explicit.Template(ASN1Tag.get(1),
					ASN1OctetString.TEMPLATE));
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(RecipientEncryptedKeys.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws InvalidBERException, IOException {
			try {
				ASN1Sequence seq = getSequence(tag, is);
				// Indices follow the template order: version at 0, [0] originator at 1, [1] ukm at
				// 2, algorithm at 3 and keys at 4. The null check on index 2 shows that a missing
				// optional slot still holds its index, so indices 3 and 4 stay fixed.
				ASN1Explicit eo = (ASN1Explicit) seq.elementAt(1);
				OriginatorIdentifierOrKey originator = (OriginatorIdentifierOrKey) eo
						.getContent();
				ASN1Explicit eukm = (ASN1Explicit) seq.elementAt(2);
				// Unwraps the explicit [1] wrapper, or yields null when the sequence had no ukm.
				ASN1OctetString ukm = (eukm == null)?null:(ASN1OctetString) eukm.getContent();
				KeyAgreeRecipientInfo rinfo = new KeyAgreeRecipientInfo(
						(ASN1Integer) seq.elementAt(0), originator,
						(AlgorithmIdentifier) seq.elementAt(3),
						(RecipientEncryptedKeys) seq.elementAt(4));
				// ukm goes through the setter because the constructor does not accept it. A null
				// here matches the state of an object built without ukm.
				rinfo.setUkm(ukm);
				return rinfo;

			} catch (InvalidBERException e) {
				// Adds this structure's name to the exception before rethrowing, so a failure
				// inside a nested field shows the path it passed through.
				e.append("KeyAgreeRecipientInfo()");
				throw e;
			}
		}
	}

	/**
	 * Шаблон для приема структуры
	 */
	public static final ASN1Template TEMPLATE = new RecipientInfoTemplate();

}
