/*
 * Puts a GOST 34.11 digest behind the DigestAdapter interface, built from an S-box in the packed
 * 64-byte form that GostCryptoFactory produces. Each call hashes the whole input and returns the
 * hash byte-reversed, and the same digest object is reused across calls.
 */
package com.melrinia.security;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;

final class GostDigestAdapter implements DigestAdapter {

	private final GOST3411Digest digest;

	private final AlgorithmIdentifier algorithm;

	GostDigestAdapter(byte[] sBox) {

		GOST28147CipherParams cipherParams = GostCryptoFactory.unpackSBox(sBox);

		digest = new GOST3411Digest(cipherParams);

		// The digest is given a fresh 32-byte array as its starting value.
		digest.init(new byte[32]);

		algorithm = new AlgorithmIdentifier(OidConstants.GOST_OID_A);
	}

	@Override
	public final byte[] digest(byte[] data) {

		digest.update(data, 0, data.length);
		byte[] hash = digest.doFinal();

		// The hash is returned in reverse of the order doFinal gives it.
		return PKIXUtils.swap(hash);
	}

	@Override
	public final byte[] digest(InputStream in) throws CryptoException {
		try {
			// The whole stream is read into memory before hashing, so input size is limited by the
			// heap; a read error becomes a CryptoException carrying its message.
			return digest(in.readAllBytes());
		} catch (IOException e) {
			throw new CryptoException(e.getMessage());
		}
	}

	@Override
	public final AlgorithmIdentifier getDigestAlgorithm() {
		return algorithm;
	}
}
