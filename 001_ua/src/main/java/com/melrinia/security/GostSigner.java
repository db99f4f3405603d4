/*
 * Adds private-key signing to GostVerifier for the two supported key families. The superclass
 * constructor runs first: from the signature algorithm identifier and public key info, it picks
 * the SignatureKind and builds the digest engine and the verifier. This class then builds the
 * matching signing engine from the raw private key and the same public key parameters. sign hashes
 * data with the inherited digestEngine and casts signEngine by algorithm, so both must come from
 * the same branch.
 */
package com.melrinia.security;

import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPrivateKey;
import com.melrinia.security.core.DSTU4145ECSign;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.core.GOST3410Sign;
import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.crypto.KeyEntry;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.DSTU4145Params;
import com.melrinia.security.pkix.primitive.Gost34310Params;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

/**
 * Реализация SignatureAdapter. Класс необходим для подписи в контексте
 * жизненного цикла (инициализация, присоединение данных, подпись).
 */
@SuppressWarnings("all")
final class GostSigner extends GostVerifier implements SignatureAdapter {

	/**
	 * Holds a DSTU4145ECSign or a GOST3410Sign, depending on the branch taken in the constructor;
	 * it is typed as Object and cast in sign.
	 */
	private Object signEngine;

	private GostSigner(byte[] privateKey, AlgorithmIdentifier signatureAlgId,
			SubjectPublicKeyInfo publicKeyInfo) throws CryptoException {
		super(signatureAlgId, publicKeyInfo, (byte) 0);
		try {
			PKIXUtils.verifyNotNull(privateKey);
			// The shared random source must be initialized before it is passed to initSign in
			// either branch.
			DstuKeyCodec.initRandom();

			if (signatureAlgId.getAlgorithm().checkParentBranch(
					OidUA.PKI_DSTU4145_WITH_GOST3411)) {
				DSTU4145Params dstuParams = DstuKeyCodec
						.getDstuParams(publicKeyInfo.getAlgorithmIdentifier());
				DSTU4145ECParams curveParams = DstuKeyCodec.toEcParams(
						publicKeyInfo.getAlgorithmIdentifier().getAlgorithm(),
						dstuParams);
				// DSTU 4145 key: the raw bytes go through KeyEntry.clearHighBits, checked against
				// the curve parameters taken from the public key info.
				DSTU4145ECPrivateKey key = new DSTU4145ECPrivateKey(
						curveParams, KeyEntry.clearHighBits(privateKey,
								curveParams));

				DSTU4145ECSign signEngine = new DSTU4145ECSign();
				signEngine.initSign(key, DstuKeyCodec.random);
				this.signEngine = signEngine;

			} else if (signatureAlgId.getAlgorithm().checkParentBranch(
					OidUA.PKI_GOST34310_WITH_GOST34311)) {
				Gost34310Params paramsGost3410 = DstuKeyCodec
						.getGost34310Params(publicKeyInfo
								.getAlgorithmIdentifier());
				GOST3410Params params = DstuKeyCodec
						.toGost3410Params(paramsGost3410);
				// GOST 34.310 key: the raw bytes go through KeyEntry.reduceModQ, checked against
				// the parameters read from the public key info.
				GOST3410PrivateKey key = new GOST3410PrivateKey(params,
						KeyEntry.reduceModQ(privateKey, params));

				GOST3410Sign signEngine = new GOST3410Sign();
				signEngine.initSign(key, DstuKeyCodec.random);
				this.signEngine = signEngine;

			} else {
				// Any other algorithm is rejected here; the superclass constructor has already run
				// the same branch test before this point.
				throw new CryptoException("Unsupported algorithm");
			}

		} catch (PKIXException e) {
			throw new CryptoException(e);
		}
	}

	private GostSigner(byte[] privateKey, Certificate cert) throws CryptoException {
		this(privateKey, cert.getInfo().getSignatureAlgId(), cert.getInfo()
				.getSubjectPublicKeyInfo());
		// Set after delegation, so hasCertificate returns true only for signers built from a
		// certificate.
		super.certificate = cert;
	}

	public final byte[] sign(byte[] data) throws CryptoException {
		byte[] sign;

		// DSTU 4145 signs the digest exactly as the hasher returns it; only the signature is
		// swapped.
		if (super.algorithm == SignatureKind.DSTU4145) {
			((GOST3411Digest) digestEngine).update(data, 0, data.length);
			byte[] digest = ((GOST3411Digest) digestEngine).doFinal();
			sign = ((DSTU4145ECSign) signEngine).sign(digest);
			return PKIXUtils.swap(sign);
		}

		if (super.algorithm == SignatureKind.GOST3410) {
			((GOST3411Digest) digestEngine).update(data, 0, data.length);
			byte[] digest = ((GOST3411Digest) digestEngine).doFinal();
			// GOST 34.310 swaps the digest before signing as well as the signature after, and
			// GostVerifier.verify undoes both in the same order.
			digest = PKIXUtils.swap(digest);
			sign = ((GOST3410Sign) signEngine).sign(digest);
			return PKIXUtils.swap(sign);
		}

		// Reached only when algorithm is neither kind.
		throw new CryptoException("Sign context does not inited.");
	}

	GostSigner(byte[] privateKey, AlgorithmIdentifier signatureAlgId,
			SubjectPublicKeyInfo publicKeyInfo, byte unused) throws CryptoException {
		this(privateKey, signatureAlgId, publicKeyInfo);
	}

	GostSigner(byte[] privateKey, Certificate cert, byte unused) throws CryptoException {
		this(privateKey, cert);
	}
}
