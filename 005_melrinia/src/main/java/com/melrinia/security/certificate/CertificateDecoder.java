/*
 * Decodes a certificate SEQUENCE of three fields: the TBS part, the signature algorithm and the
 * signature BIT STRING. It then builds a Certificate from them. Certificate.TAG is the one tag it
 * accepts, both in tagMatch and in untagged decoding.
 */
package com.melrinia.security.certificate;



import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

final class CertificateDecoder implements ASN1Template {
	
	/**
	 * Field templates are read in the order added, which fixes indexes 0, 1 and 2 used in decode.
	 */
	private final ASN1Sequence.Template decoders = new ASN1Sequence.Template();

	public CertificateDecoder() {
		decoders.addElement(TBSCertificate.decoder);
		decoders.addElement(AlgorithmIdentifier.TEMPLATE);
		decoders.addElement(ASN1BitString.DECODER);
	}

	@Override
	public final boolean tagMatch(ASN1Tag tag) {
		return Certificate.TAG.equals(tag);
	}

	@Override
	public final ASN1Value decode(InputStream is)
			throws InvalidBERException, IOException {
		return decode(Certificate.TAG, is);
	}

	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream is)
			throws InvalidBERException, IOException {
		ASN1Sequence record = (ASN1Sequence) decoders.decode(tag, is);

		ASN1BitString signature = (ASN1BitString) record.elementAt(2);
		
		// A signature must be whole bytes; for example, a BIT STRING with 3 unused bits in its
		// last byte is rejected before any Certificate is built.
		if (signature.getPadBits() != 0)
			throw new InvalidBERException("Signature does not fall into an integral number of bytes");

		TBSCertificate info = (TBSCertificate) record.elementAt(0);
		AlgorithmIdentifier algId = (AlgorithmIdentifier) record.elementAt(1);

		return new Certificate(info, algId, signature);
	}
}
