/*
 * Adapts KeyStoreReader to the FileStorage contract in two steps that must run in order. First,
 * verifyStream loads and decrypts the container with the given or default password. Then
 * openSession looks up an alias, works out its key and S-box parameters, decrypts the private key,
 * and wraps everything in a MelriniaKeyEntry. Parameters come from the first certificate's public
 * key algorithm when possible, and otherwise from the values the store recorded for the entry.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.DstuKeyCodec;
import com.melrinia.security.TokenInfo;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.crypto.ECDomainParams;
import com.melrinia.security.file.FileStorage;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;

import java.io.InputStream;
import java.util.Vector;

public final class MelriniaKeyStore extends FileStorage {
	/** The default password. */
	private static final byte[] DEFAULT_PASSWORD = "111111".getBytes();

	/** The password. */
	private byte[] password;
	/** The key store. */
	private KeyStoreReader keyStore;

	@Override
	public final String getVendor() {
		return "MELRINIA";
	}

	@Override
	public final String getModel() {
		return "IBANK";
	}

	public static String getDescription() {
		return "MELRINIA File Storage";
	}

	@Override
	public final void verifyStream(InputStream input, char[] password) {
		// The stored password is used only to load the container. openSession decrypts the entry
		// with its own password argument.
		this.password = password != null? String.valueOf(password).getBytes().clone() : DEFAULT_PASSWORD.clone();
		this.keyStore = KeyStoreReader.load(input, this.password);
	}

	@Override
	public final TokenInfo openSession(String alias, char[] password) {
		if(this.keyStore == null)
			throw new IllegalStateException("Keystore not loaded");
		ECDomainParams keyParams = null;
		GOST28147CipherParams digestParams = null;
		Vector<byte[]> certs = null;
		// For an unknown alias, getCertificates throws IllegalArgumentException, so a bad alias
		// fails here before any decryption.
		if((certs = this.keyStore.getCertificates(alias)) != null && certs.size() > 0) {
			try {
				Certificate certificate = Certificate.getInstance(certs.firstElement());
				AlgorithmIdentifier ai = certificate.getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier();
				keyParams = DstuKeyCodec.createKeyParams(ai);
				digestParams = DstuKeyCodec.getSBoxParams(ai);
			} catch (PKIXException e) {
				e.printStackTrace();
			}
		}
		if(keyParams == null)
			keyParams = this.keyStore.getKeyParams(alias);
		// If the store records no cipher parameters, digestParams stays null and MelriniaKeyEntry
		// substitutes DEFAULT_1.
		if(digestParams == null && this.keyStore.getCipherParams(alias) != null)
			digestParams = GOST28147CipherParams.getParams(this.keyStore.getCipherParams(alias).getSBoxes());
		// The password must be non-null here, because new String(char[]) rejects null and, unlike
		// verifyStream, this method has no default.
		return new MelriniaKeyEntry(this, this.keyStore.decryptEntry(alias, new String(password).getBytes()), keyParams, digestParams, new String(password).getBytes(), this.keyStore.getEntryInfo(alias), this.keyStore.getCertificates(alias));
	}
}
