/*
 * Wraps an OCTET STRING used as a key identifier, either given directly or computed as a digest of
 * a public key's bytes through a DigestAdapter. Encoding and tag are those of the wrapped OCTET
 * STRING, so on the wire it looks the same as a plain one.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.AbstractASN1Primitive;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.log.PKIXLogger;
import com.melrinia.security.pkix.log.PKIXLoggerFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * KeyIdentifier ::= OCTET STRING
 *
 */
public class KeyIdentifier extends AbstractASN1Primitive {
	
	private final ASN1OctetString	identifier;
	
	public static final ASN1Tag TAG = ASN1OctetString.TAG;
	/**
	 * TEMPLATE is the OCTET STRING template itself and does no decoding of its own into this
	 * class; the ASN1OctetString constructor below is how a decoded value gets wrapped.
	 */
	public static final ASN1Template TEMPLATE = ASN1OctetString.TEMPLATE;
	
	private static final PKIXLogger logger = PKIXLoggerFactory.getLogger(
		    KeyIdentifier.class );
	
	/**
	 * Конструктор
	 * @param pubKeyInfo - информация о публичном ключе пользователя
	 * @param adapter - digest адаптер
	 * @throws CryptoException 
	 */
	public KeyIdentifier( SubjectPublicKeyInfo pubKeyInfo, DigestAdapter adapter) throws CryptoException{
		logger.debug("pubKeyInfo = " + pubKeyInfo + ", adapter = " + adapter );
		byte[] encoded = pubKeyInfo.getPublicKeyBytes();
		// The hash algorithm is whatever the adapter implements; a CryptoException from it aborts
		// construction before the field is set.
		byte[] digest = adapter.digest(encoded);
		identifier = new ASN1OctetString(digest);
	}
	
	/**
	 * Конструктор
	 * @param identifier
	 */
	public KeyIdentifier( ASN1OctetString identifier ){
		logger.debug("identifier = " + identifier );
		this.identifier = identifier;
	}
	
	/**
	 * Получение идентификатора
	 * @return
	 */
	public ASN1OctetString getIdentifier() {
		return identifier;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		// The caller's tag is passed straight through, so implicit tagging from an enclosing
		// structure applies directly to the OCTET STRING.
		identifier.encode(tag, out);
	}

	@Override
	public ASN1Tag getTag() {
		return TAG;
	}
	
	@Override
	public String toString() {
	    return "KeyIdentifier [identifier=" + identifier + "]";
	}

}
