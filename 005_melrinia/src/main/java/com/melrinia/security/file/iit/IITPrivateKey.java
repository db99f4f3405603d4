/*
 * Wraps a GOST elliptic-curve private key unlocked from an IIT keystore for the file private-key
 * interface. The constructor derives the matching public key once and keeps it as a
 * SubjectPublicKeyInfo, which getPublicKeyData encodes on each call. The algorithm identifier is
 * rebuilt on demand from the same domain and S-box. No certificates are kept or returned, and save
 * always throws.
 */
package com.melrinia.security.file.iit;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.CryptoException;
import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.certificate.SubjectPublicKeyInfo;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.EcKeyPairGenerator;
import com.melrinia.security.cipher.PrivateKey;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.pki.util.CryptoUtils;
import com.melrinia.security.file.FilePrivateKeyStorage;
import com.melrinia.security.gost.GostCache;
import com.melrinia.security.gost.GostParameterSpec;
import com.melrinia.security.gost.GostParameters;

import java.util.Vector;

public final class IITPrivateKey
	extends FilePrivateKeyStorage 
{

	private final GostParameterSpec keyParams;
	private final SBox keyInfo;
	private final SubjectPublicKeyInfo publicKeyInfo;
	/**
	 * Nothing in this class assigns these two fields, so getExpiryTime and getVersion both return
	 * -1.
	 */
	private long validUntil = -1;
	private int keyLength = -1;

	IITPrivateKey(IITFileStorage parent, byte[] keyBytes, GostParameterSpec keyParams, SBox keyInfo) {
		this.keyParams = keyParams;
		this.keyInfo = keyInfo;
		// derive the public key from the stored private key
		if(keyParams instanceof GostParameters) {
			ECDomain domain = ((GostParameters)keyParams).getParams();
			// The raw key bytes are masked to the domain's width before they become the scalar,
			// and the public point is computed from that scalar. Its compressed encoding is
			// byte-reversed before it goes into the key info.
			PrivateKey pvt = new PrivateKey(domain, GostCache.maskToWidth(keyBytes, domain));
			byte[] encoded = CryptoUtils.reverse(EcKeyPairGenerator.computePublicKey(pvt).getEncodedCompressed());
			// Domains with an optimal normal basis get OID_1_3_1_2; all others get OID_1_3_1_1.
			ASN1ObjectIdentifier keyAlgId = (domain.isOptimalNormalBasis()?
					AttributeOids.OID_1_3_1_2 : AttributeOids.OID_1_3_1_1);
			publicKeyInfo = SignatureParamsCodec.buildPublicKeyInfo(keyAlgId, domain, keyInfo, encoded);
		} else throw new RuntimeException("Unknown public key params");
	}

	@Override
	public final byte[] getAlgorithmId() throws CryptoException {
		if(keyParams instanceof GostParameters) {
			ECDomain domain = ((GostParameters)keyParams).getParams();
			// Unlike the public key info, this identifier uses OID_1_3_1_1 whatever the domain's
			// basis.
			return SignatureParamsCodec.buildAlgorithmId(AttributeOids.OID_1_3_1_1, domain, keyInfo).encode();
		} else throw new RuntimeException("Unknown private key params");
	}
	
	@Override
 	public final long getExpiryTime() throws CryptoException {	
		return validUntil;
	}

	@Override
	public final byte[] getPublicKeyData() throws CryptoException {
		return this.publicKeyInfo.encode();
	}

	@Override
	public final int getVersion() throws CryptoException {
		return keyLength;
	}

	@Override
	public final void setCertificateChain(Vector certs)	throws CryptoException 
	{
		// certificates are not kept for this key
	}

	@Override
	public final String getLabel() throws CryptoException {
		return "IIT Private Key";
	}

	@Override
	public final Vector getCertificateChain() throws CryptoException {
		return new Vector(0);
	}
	
	@Override
	public final void check() throws CryptoException {
	}
	
	@Override
	public final void save() throws CryptoException {
		throw new UnsupportedOperationException(
			"IITKeystore doesn't support key modifying.");
	}
}
