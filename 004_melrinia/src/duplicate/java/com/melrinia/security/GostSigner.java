/*
 * Builds a signer on top of the verifier base class. The superclass constructor runs first: it
 * decodes the curve, the digest and the public key, and sets keyType. This constructor then turns
 * the private key bytes into a DSTU 4145 or GOST 34.310 signing key, drawing on a shared random
 * source. sign hashes the content with the digest inherited from the base class, signs the hash
 * and byte-reverses the result, and GostVerifier.verify reverses the signature back before
 * checking it.
 */
package com.melrinia.security;

import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPrivateKey;
import com.melrinia.security.core.DSTU4145ECSign;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.core.GOST3410Sign;
import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.core.RandomSourceUnix;
import com.melrinia.security.core.SecurePRNG;
import com.melrinia.security.gost.ParamCache;
import com.melrinia.security.pkix.asn1.DSTU4145ECParams2;
import com.melrinia.security.pkix.asn1.DSTU4145Params;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

final class GostSigner extends GostVerifier implements SignatureAdapter {

	/**
	 * Holds either a DSTU4145ECSign or a GOST3410Sign, matching keyType; sign casts it back
	 * according to that field.
	 */
	private Object signer;

	GostSigner(byte[] privateKey, AlgorithmIdentifier sigAlg, SubjectPublicKeyInfo subjectPublicKeyInfo)
			throws PkixException {

		super(sigAlg, subjectPublicKeyInfo);

		try {

			PKIXUtils.verifyNotNull(privateKey);

			// The generator is created on the first signer built, then shared by later signers
			// through the factory's static field.
			if (GostCryptoFactory.random == null) {
				GostCryptoFactory.random = new SecurePRNG(new RandomSourceUnix());
			}

			// Curve parameters are read from the public key's algorithm identifier rather than
			// from sigAlg, so the private key is built on the same curve the inherited verifier
			// uses.
			if (sigAlg.getOid().startsWith(OidConstants.DSTU4145)) {

				DSTU4145ECParams2 signParams = GostCryptoFactory
						.getSignParams(subjectPublicKeyInfo.getAlgorithmIdentifier());
				DSTU4145ECParams dstuParams = GostCryptoFactory.getDstuParams(subjectPublicKeyInfo
						.getAlgorithmIdentifier().getOid(), signParams);

				DSTU4145ECPrivateKey dstuPrivateKey = new DSTU4145ECPrivateKey(dstuParams,
						ParamCache.maskToOrderBits(privateKey, dstuParams));

				DSTU4145ECSign signer = new DSTU4145ECSign();
				signer.initSign(dstuPrivateKey, GostCryptoFactory.random);

				this.signer = signer;

			}
			else if (sigAlg.getOid().startsWith(OidConstants.GOST3410)) {

				DSTU4145Params keyParams = GostCryptoFactory.getKeyParams(subjectPublicKeyInfo.getAlgorithmIdentifier());

				GOST3410Params gostParams = GostCryptoFactory.getGostParams(keyParams);

				GOST3410PrivateKey gostPrivateKey = new GOST3410PrivateKey(gostParams, ParamCache.reduceModQ(privateKey,
						gostParams));

				GOST3410Sign signer = new GOST3410Sign();
				signer.initSign(gostPrivateKey, GostCryptoFactory.random);

				this.signer = signer;

			}
			else {
				throw new PkixException("Unsupported algorithm");
			}

		}
		catch (PkixBaseException e) {
			throw new PkixException(e);
		}

	}

	/**
	 * Keeps the certificate so that hasCertificate and getCertificate on the base class report it;
	 * the signature algorithm and key info come from the certificate's own fields.
	 */
	GostSigner(byte[] privateKey, Certificate certificate) throws PkixException {

		this(privateKey, certificate.getInfo().getSignatureAlgorithm(), certificate.getInfo().getSubjectPublicKeyInfo());
		this.certificate = certificate;
	}

	@Override
	public final byte[] sign(byte[] plainContent) throws PkixException {

		if (keyType == KeyType.DSTU4145) {
			((GOST3411Digest) digest).update(plainContent, 0, plainContent.length);
			byte[] hash = ((GOST3411Digest) digest).doFinal();
			// The DSTU hash goes in exactly as the digest emits it, and only the signature is
			// reversed, which matches verify reversing only the signature.
			byte[] sign = ((DSTU4145ECSign) signer).sign(hash);
			sign = PKIXUtils.swap(sign);
			return sign;

		}
		else if (keyType == KeyType.GOST3410) {
			((GOST3411Digest) digest).update(plainContent, 0, plainContent.length);
			byte[] hash = ((GOST3411Digest) digest).doFinal();
			// In the GOST branch the hash is reversed before signing as well, mirroring the GOST
			// branch of verify.
			byte[] sign = ((GOST3410Sign) signer).sign(PKIXUtils.swap(hash));
			sign = PKIXUtils.swap(sign);
			return sign;
		}
		// Reached only when keyType holds neither supported type.
		throw new PkixException("Sign context does not inited.");
	}

}
