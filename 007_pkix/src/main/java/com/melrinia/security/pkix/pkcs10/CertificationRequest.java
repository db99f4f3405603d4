/*
 * Represents a PKCS#10 certification request as a DER sequence of three parts: the request info,
 * the signature algorithm and the signature bit string. An instance is built from ready parts, by
 * signing the info with a SignatureAdapter, or by decoding bytes through TEMPLATE, whose decoder
 * calls the three-part constructor. verify re-encodes the info and checks it against the stored
 * signature. encode writes the three parts in the same order the template reads them.
 */
package com.melrinia.security.pkix.pkcs10;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CertificationRequest extends AbstractASN1Sequence
{
	private final CertificationRequestInfo info;

	private final ASN1BitString signature;

	private final AlgorithmIdentifier algId;

	/**
	 * Takes the parts as given and does not check that the signature matches the info; the
	 * template decoder builds instances through this path.
	 */
	public CertificationRequest(CertificationRequestInfo info,
			AlgorithmIdentifier algId, ASN1BitString signature)
	{
		super(CertificationRequest.class);
		debug("info = " + info + ", algId = " + algId + ", signature = " + signature);
		PKIXUtils.verifyNotNull(info, algId, signature);
		this.info = info;
		this.algId = algId;
		this.signature = signature;
	}

	/**
	 * Constructor encloses CertificationRequestInfo and signs it using transmitted SignatureAdapter.
	 * The AlgorithmIdentifier of the request is taken from the SignatureAdapter.
	 *
	 * @param info request info to sign
	 * @param adapter signing adapter
	 * @throws CryptoException if signing fails
	 */
	public CertificationRequest(CertificationRequestInfo info, SignatureAdapter adapter) throws CryptoException
	{
		super(CertificationRequest.class);
		debug("info = " + info + ", adapter = " + adapter);
		PKIXUtils.verifyNotNull(info, adapter);

		this.info = info;
		// The algorithm comes from the adapter, so the stored identifier names the algorithm that
		// produced the signature.
		this.algId = adapter.getSignatureAlgorithm();

		// The signed bytes are the encoding of info at this moment, which are the same bytes
		// encode later writes as the first element.
		signature = CryptoConverter.signBytes2BitString(algId, adapter.sign(info.encode()));
	}

	/**
	 * Verifies this PKCS#10 with adapter.
	 * @param adapter
	 * @return {@code true} if signature is correct.
	 * @throws CryptoException if there are any error in VerifyAdapter.
	 * @throws InvalidBERException 
	 */
	public boolean verify(VerifyAdapter adapter) throws CryptoException, InvalidBERException
	{
		debug("adapter=" + adapter);
		PKIXUtils.verifyNotNull(adapter);
		// Info is re-encoded here, so an attribute added to it after signing changes the bytes and
		// the check fails. The bit string is converted with the adapter's algorithm, not the
		// stored algId.
		return adapter.verify(info.encode(), CryptoConverter.signBitString2Bytes(adapter.getSignatureAlgorithm(), signature));
	}

	public CertificationRequestInfo getInfo()
	{
		return info;
	}

	public AlgorithmIdentifier getAlgId()
	{
		return algId;
	}

	public byte[] getSignatureBytes()
	{
		return signature.getBits();
	}

	@Override
	public void encode(ASN1Tag impltag, OutputStream os) throws IOException
	{
		// Element order must stay info, algId, signature to match CertificationRequestTemplate.
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(info);
		seq.addElement(algId);
		seq.addElement(signature);
		seq.encode(impltag, os);
	}

	public static CertificationRequest getInstance(byte[] input) throws PKIXException
	{
		try
		{
			return (CertificationRequest)ASN1Util.decode(TEMPLATE, input);
		}
		catch (InvalidBERException e)
		{
			// Malformed input surfaces as a PKIXException that carries the decoding error as its
			// cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	};

	public static final ASN1Template TEMPLATE = new CertificationRequestTemplate();

	private static final class CertificationRequestTemplate extends AbstractTemplateSequence
	{
		public CertificationRequestTemplate()
		{
			seqt.addElement(CertificationRequestInfo.TEMPLATE);
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(ASN1BitString.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws InvalidBERException, IOException
		{
			ASN1Sequence seq = getSequence(tag, is);

			ASN1BitString signature = (ASN1BitString)seq.elementAt(2);
			// A non-zero pad count, for example 3, means the last byte carries 3 unused bits, so
			// the bit string could not be handed out as whole signature bytes by
			// getSignatureBytes.
			if(signature.getPadCount()!=0)
			{
				throw new InvalidBERException("Signature does not fall into an integral number of bytes");
			}

			CertificationRequestInfo inf = (CertificationRequestInfo)seq.elementAt(0);
			AlgorithmIdentifier algId = (AlgorithmIdentifier)seq.elementAt(1);

			return new CertificationRequest(inf, algId, signature);
		}
	}

	@Override
	public String toString() {
		return "CertificationRequest [info=" + info + ", signature=" + signature
				+ ", algId=" + algId + "]";
	}
}
