package com.melrinia.security.pkix.cms;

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
 * Класс для хранения информации об одном получателе на основе транспортного
 * алгоритма<br>
 * <code><pre>
 * KeyTransRecipientInfo ::= SEQUENCE {
 *      version CMSVersion,  -- always set to 0 or 2
 *      rid RecipientIdentifier,
 *      keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *      encryptedKey EncryptedKey 
*  }
* </pre></code>
*
*/
public class KeyTransRecipientInfo extends AbstractASN1Sequence {

	/** Версия синтаксиса EnvelopedData */
	private ASN1Integer version;            
	/** Идентификатор получателя */
	private RecipientIdentifier rid;
	/** Алгоритм шифрования ключа */
	private AlgorithmIdentifier keyEncryptionAlgorithm;
	/** Зашифрованное значение ключа получателем.*/
	private ASN1OctetString encryptedKey;

	/**
	 * Все параметры обязательны и не могут быть null
	 */
	public KeyTransRecipientInfo(ASN1Integer version,
			RecipientIdentifier rid, 
			AlgorithmIdentifier kea,
			ASN1OctetString ek) {
		super(KeyTransRecipientInfo.class);
		// Null checks run only here; the setters below do not repeat them, so null can still be
		// set later and would then reach encode.
		PKIXUtils.verifyNotNull(version, rid, kea, ek);

		this.version = version;
		this.rid = rid;
		this.keyEncryptionAlgorithm = kea;
		this.encryptedKey = ek;
	}

	/**
	 * @return the version
	 */
	public ASN1Integer getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	/**
	 * @return the rid
	 */
	public RecipientIdentifier getRid() {
		return rid;
	}

	/**
	 * @param rid the rid to set
	 */
	public void setRid(RecipientIdentifier rid) {
		this.rid = rid;
	}

	/**
	 * @return the keyEncryptionAlgorithm
	 */
	public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	/**
	 * @param keyEncryptionAlgorithm the keyEncryptionAlgorithm to set
	 */
	public void setKeyEncryptionAlgorithm(
			AlgorithmIdentifier keyEncryptionAlgorithm) {
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
	}

	/**
	 * @return the encryptedKey
	 */
	public ASN1OctetString getEncryptedKey() {
		return encryptedKey;
	}

	/**
	 * @param encryptedKey the encryptedKey to set
	 */
	public void setEncryptedKey(ASN1OctetString encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	/**
	 * Decodes with RecipientInfo.TEMPLATE rather than this class's own TEMPLATE and returns a
	 * RecipientInfo, not a KeyTransRecipientInfo.
	 */
	public static RecipientInfo getInstance(byte[] der)
			throws PKIXException {
		try {
			return (RecipientInfo) ASN1Util.decode(RecipientInfo.TEMPLATE, der);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream os) throws IOException {
		// Element order must match RecipientInfoTemplate so a value encoded here decodes with the
		// same positions.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(this.version);
		seq.addElement(this.rid);
		seq.addElement(this.keyEncryptionAlgorithm);
		seq.addElement(this.encryptedKey);
		seq.encode(tag, os);
	}

	private static final class RecipientInfoTemplate extends
	AbstractTemplateSequence {

		public RecipientInfoTemplate() {
			// Four required elements in fixed order; the decode method reads them back by index 0
			// to 3.
			seqt.addElement(ASN1Integer.TEMPLATE);
			seqt.addElement(RecipientIdentifier.TEMPLATE);
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(ASN1OctetString.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws IOException, InvalidBERException {

			// Unlike KeyAgreeRecipientInfo, InvalidBERException passes through without a context
			// name appended.
			ASN1Sequence seq = getSequence(tag, is);

			// Constructor null checks also guard decoding: a missing element fails here rather
			// than later.
			KeyTransRecipientInfo rinfo = new KeyTransRecipientInfo(
					(ASN1Integer) seq.elementAt(0), 
					(RecipientIdentifier) seq.elementAt(1),
					(AlgorithmIdentifier) seq.elementAt(2),
					(ASN1OctetString) seq.elementAt(3));

			return rinfo;
		}
	}

	/**
	 * Шаблон для приема структуры
	 */
	public static final ASN1Template TEMPLATE = new RecipientInfoTemplate();
}
