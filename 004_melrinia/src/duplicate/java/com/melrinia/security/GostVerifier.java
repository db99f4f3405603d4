/*
 * Checks DSTU 4145 or GOST 34.310 signatures. The constructor picks a branch by the signature OID
 * prefix and reads the curve parameters and S-box from the public key's algorithm identifier. It
 * then sets up a GOST 34.11 digest with that S-box and initialises a verifier with the public key.
 * verify hashes the content with that one digest and dispatches on keyType. GostSigner extends
 * this class and reuses keyType, digest and certificate from it.
 */
package com.melrinia.security;

import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPublicKey;
import com.melrinia.security.core.DSTU4145ECSign;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PublicKey;
import com.melrinia.security.core.GOST3410Sign;
import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.pkix.asn1.DSTU4145ECParams2;
import com.melrinia.security.pkix.asn1.DSTU4145Params;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

class GostVerifier implements VerifyAdapter {

	/**
	 * Set only by the constructor; verify and GostSigner.sign choose their branch from it.
	 */
	protected KeyType keyType;
	/**
	 * Stays null here; only GostSigner's certificate constructor assigns it.
	 */
	protected Certificate certificate;

	private AlgorithmIdentifier algorithmId;
	private Object verifier;

	/**
	 * A single GOST3411Digest per instance, used by verify and, in the subclass, by sign; its
	 * S-box comes from the key's parameters.
	 */
	protected Object digest = null;

	GostVerifier(AlgorithmIdentifier sigAlgId, SubjectPublicKeyInfo subjectPublicKeyInfo)
			throws PkixException {

		try {

			algorithmId = sigAlgId;

			if (sigAlgId.getOid().startsWith(OidConstants.DSTU4145)) {

				keyType = KeyType.DSTU4145;
				new AlgorithmIdentifier(OidConstants.GOST3411);

				DSTU4145ECParams2 signParams = GostCryptoFactory.getSignParams(subjectPublicKeyInfo
						.getAlgorithmIdentifier());

				DSTU4145ECParams dstuParams = GostCryptoFactory.getDstuParams(subjectPublicKeyInfo
						.getAlgorithmIdentifier().getOid(), signParams);

				// DSTU keys take their S-box from the packed DKE in the sign parameters, or the
				// default table when none is present.
				GOST28147CipherParams cipherParams = GostCryptoFactory.getCipherParams(signParams);

				GOST3411Digest digest = new GOST3411Digest(cipherParams);
				byte[] tmp = new byte[32];
				// The digest is given a fresh 32-byte array as its starting value.
				digest.init(tmp);
				this.digest = digest;

				byte[] publicKeyBytes = GostCryptoFactory.getPublicKeyBytes(subjectPublicKeyInfo);

				// DSTU public key bytes are reversed here, on top of any reversal
				// getPublicKeyBytes already applied for certain OIDs.
				DSTU4145ECPublicKey publicKey = new DSTU4145ECPublicKey(dstuParams, PKIXUtils.swap(publicKeyBytes));

				DSTU4145ECSign verifier = new DSTU4145ECSign();
				verifier.initVerify(publicKey);

				this.verifier = verifier;

			}
			else if (sigAlgId.getOid().startsWith(OidConstants.GOST3410)) {

				keyType = KeyType.GOST3410;
				new AlgorithmIdentifier(OidConstants.GOST3411);

				DSTU4145Params keyParams = GostCryptoFactory.getKeyParams(subjectPublicKeyInfo
						.getAlgorithmIdentifier());

				GOST3410Params gostParams = GostCryptoFactory.getGostParams(keyParams);

				// GOST keys carry their S-box unpacked, one entry per byte, so the 128-byte reader
				// is used instead of the packed one.
				GOST28147CipherParams cipherParams = GostCryptoFactory.getCipherParamsFromKey(keyParams);

				GOST3411Digest digest = new GOST3411Digest(cipherParams);
				byte[] tmp = new byte[32];
				digest.init(tmp);

				this.digest = digest;

				byte[] publicKeyBytes = GostCryptoFactory.getPublicKeyBytes(subjectPublicKeyInfo);

				// Unlike the DSTU branch, the key bytes are used in the order the decoded INTEGER
				// gives them.
				GOST3410PublicKey publicKey = new GOST3410PublicKey(gostParams, publicKeyBytes);

				GOST3410Sign verifier = new GOST3410Sign();
				verifier.initVerify(publicKey);

				this.verifier = verifier;

			}
			else {
				throw new PkixException("Unsupported algorithm");
			}

		}
		catch (PkixBaseException e) {
			throw new PkixException(e);
		}
	}

	@Override
	public boolean verify(byte[] plainContent, byte[] signature) throws PkixException {

		if (keyType == KeyType.DSTU4145) {
			((GOST3411Digest) digest).update(plainContent, 0, plainContent.length);
			byte[] hash = ((GOST3411Digest) digest).doFinal();
			// For DSTU only the signature is reversed, undoing the reversal in GostSigner.sign;
			// the hash is passed as computed.
			return ((DSTU4145ECSign) verifier).verify(hash, PKIXUtils.swap(signature));
		}
		else if (keyType == KeyType.GOST3410) {
			((GOST3411Digest) digest).update(plainContent, 0, plainContent.length);
			byte[] hash = ((GOST3411Digest) digest).doFinal();
			// For GOST the hash is reversed and the signature is reversed to undo the swap done in
			// GostSigner.sign.
			return ((GOST3410Sign) verifier).verify(PKIXUtils.swap(hash), PKIXUtils.swap(signature));
		}

		// Reached only when keyType holds neither supported type.
		throw new PkixException("Verify context does not inited.");

	}

	@Override
	public boolean hasCertificate() {
		if (certificate != null) {
			return true;
		}
		return false;
	}

	@Override
	public Certificate getCertificate() {
		return certificate;
	}

	@Override
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return algorithmId;
	}
}
