/*
 * Checks DSTU 4145 and GOST 34.310 signatures using a signature algorithm identifier and public
 * key info. The constructor picks a branch by OID and sets the SignatureKind. It then builds a
 * GOST3411Digest from parameters in the public key and starts the matching verify engine with the
 * decoded public point. verify hashes the data and dispatches on the kind. GostSigner extends this
 * class and reuses the protected kind and digest engine, so both classes share this setup.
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
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.DSTU4145Params;
import com.melrinia.security.pkix.primitive.Gost34310Params;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

/**
 * Реализация VerifyAdapter для проверки подписи ДСТУ 4145 и ГОСТ 34.310.
 */

@SuppressWarnings("all")
class GostVerifier implements VerifyAdapter {

	/**
	 * Stays null unless a subclass assigns it; in this code, only GostSigner's certificate
	 * constructor does so.
	 */
	protected Certificate certificate;
	/**
	 * The constructor sets this to one of the two kinds, and both sign and verify dispatch on it.
	 */
	protected SignatureKind algorithm;
	/**
	 * A single GOST3411Digest reused by every verify call and, in GostSigner, by every sign call
	 * on the same instance.
	 */
	protected Object digestEngine = null;

	/**
	 * Holds a DSTU4145ECSign or a GOST3410Sign, matching algorithm; it is cast in verify.
	 */
	private Object verifyEngine;
	private AlgorithmIdentifier signatureAlgId;
	private AlgorithmIdentifier digestAlgId;
	private SubjectPublicKeyInfo publicKeyInfo;

	private GostVerifier(AlgorithmIdentifier signatureAlgId,
			SubjectPublicKeyInfo publicKeyInfo) throws CryptoException {
		try {
			this.signatureAlgId = signatureAlgId;
			this.publicKeyInfo = publicKeyInfo;

			// The branch is chosen by OID parentage, so any algorithm identifier under the DSTU
			// 4145 with GOST 34.11 arc takes this path.
			if (signatureAlgId.getAlgorithm().checkParentBranch(
					OidUA.PKI_DSTU4145_WITH_GOST3411)) {
				DSTU4145Params dstuParams = DstuKeyCodec
						.getDstuParams(publicKeyInfo.getAlgorithmIdentifier());
				DSTU4145ECParams curveParams = DstuKeyCodec
						.toEcParams(publicKeyInfo.getAlgorithmIdentifier()
								.getAlgorithm(), dstuParams);

				algorithm = SignatureKind.DSTU4145;
				this.digestAlgId = new AlgorithmIdentifier(OidUA.PKI_GOST3411);

				// The digest's cipher parameters come from the same DSTU parameters as the curve,
				// so the hash depends on the public key's parameters.
				GOST28147CipherParams cipherParams = DstuKeyCodec
						.fromDstuParams(dstuParams);
				GOST3411Digest digestEngine = new GOST3411Digest(cipherParams);
				digestEngine.init(new byte[32]);
				this.digestEngine = digestEngine;

				byte[] point = DstuKeyCodec.getPublicKeyBytes(publicKeyInfo);
				DSTU4145ECPublicKey verifyKey = new DSTU4145ECPublicKey(
						curveParams, PKIXUtils.swap(point));
				DSTU4145ECSign verifyEngine = new DSTU4145ECSign();
				verifyEngine.initVerify(verifyKey);
				this.verifyEngine = verifyEngine;

			} else if (signatureAlgId.getAlgorithm().checkParentBranch(
					OidUA.PKI_GOST34310_WITH_GOST34311)) {
				Gost34310Params paramsGost3410 = DstuKeyCodec
						.getGost34310Params(publicKeyInfo
								.getAlgorithmIdentifier());
				GOST3410Params params = DstuKeyCodec
						.toGost3410Params(paramsGost3410);

				algorithm = SignatureKind.GOST3410;
				this.digestAlgId = new AlgorithmIdentifier(OidUA.PKI_GOST3411);

				// GOST 34.310 derives the digest parameters with fromGostParams instead of
				// fromDstuParams.
				GOST28147CipherParams cipherParams = DstuKeyCodec
						.fromGostParams(paramsGost3410);
				GOST3411Digest digestEngine = new GOST3411Digest(cipherParams);
				digestEngine.init(new byte[32]);
				this.digestEngine = digestEngine;

				byte[] point = DstuKeyCodec.getPublicKeyBytes(publicKeyInfo);
				GOST3410PublicKey verifyKey = new GOST3410PublicKey(params,
						point);
				GOST3410Sign verifyEngine = new GOST3410Sign();
				verifyEngine.initVerify(verifyKey);
				this.verifyEngine = verifyEngine;

			} else {
				// Unsupported OIDs fail here, so a fully constructed instance always has
				// algorithm, digest engine and verify engine set.
				throw new CryptoException("Unsupported algorithm");
			}

		} catch (PKIXException e) {
			throw new CryptoException(e);
		}
	}

	/**
	 * Byte order must mirror GostSigner.sign. Both kinds reverse the signature to undo the swap
	 * applied on signing; GOST 34.310 also reverses the digest.
	 */
	public boolean verify(byte[] data, byte[] signature) throws CryptoException {
		boolean verifyResult;
		byte[] digest;

		if (algorithm == SignatureKind.DSTU4145) {
			((GOST3411Digest) digestEngine).update(data, 0, data.length);
			digest = ((GOST3411Digest) digestEngine).doFinal();
			verifyResult = ((DSTU4145ECSign) verifyEngine).verify(digest,
					PKIXUtils.swap(signature));
			// The engine's result is returned unchanged.
			return verifyResult;
		}

		if (algorithm == SignatureKind.GOST3410) {
			((GOST3411Digest) digestEngine).update(data, 0, data.length);
			digest = ((GOST3411Digest) digestEngine).doFinal();
			digest = PKIXUtils.swap(digest);
			verifyResult = ((GOST3410Sign) verifyEngine).verify(digest,
					PKIXUtils.swap(signature));
			return verifyResult;
		}

		// Reached only when algorithm is neither kind.
		throw new CryptoException("Verify context does not inited.");
	}

	/**
	 * Returns the same object given to the constructor; the field is handed back directly.
	 */
	public SubjectPublicKeyInfo getPublicKey() {
		return publicKeyInfo;
	}

	public boolean hasCertificate() {
		return certificate != null;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgId;
	}

	public AlgorithmIdentifier getDigestAlgorithm() {
		return digestAlgId;
	}

	/**
	 * Package-level constructor used by GostSigner; the byte argument is ignored.
	 */
	GostVerifier(AlgorithmIdentifier signatureAlgId,
			SubjectPublicKeyInfo publicKeyInfo, byte unused) throws CryptoException {
		this(signatureAlgId, publicKeyInfo);
	}
}
