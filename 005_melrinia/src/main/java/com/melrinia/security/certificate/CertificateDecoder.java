package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1BitString;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the outer certificate sequence, checking that it has the signed part, the algorithm
 * identifier and the signature bits in that order.
 */
final class CertificateDecoder implements Asn1Codec {
	
	private final CipherParams decoders = new CipherParams();

	public CertificateDecoder() {
		decoders.addDecoder(TBSCertificate.decoder);
		decoders.addDecoder(AlgorithmIdentifier.TEMPLATE);
		decoders.addDecoder(Asn1BitString.DECODER);
	}

	@Override
	public final boolean accepts(Asn1Tag tag) {
		return Certificate.TAG.equals(tag);
	}

	@Override
	public final Asn1Encodable decode(InputStream is)
			throws Asn1Exception, IOException {
		return decodeImplicit(Certificate.TAG, is);
	}

	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream is)
			throws Asn1Exception, IOException {
		SecureEnvelope record = (SecureEnvelope) decoders.decodeWith(tag, is);

		Asn1BitString signature = (Asn1BitString) record.getElement(2);
		
		// The signature must be a whole number of bytes; any unused trailing bits cause the
		// certificate to be rejected.
		if (signature.getPadBits() != 0)
			throw new Asn1Exception("Signature does not fall into an integral number of bytes");

		TBSCertificate info = (TBSCertificate) record.getElement(0);
		AlgorithmIdentifier algId = (AlgorithmIdentifier) record.getElement(1);

		return new Certificate(info, algId, signature);
	}
}
