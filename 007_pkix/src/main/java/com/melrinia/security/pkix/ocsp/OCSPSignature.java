/*
 * Holds the signature attached to an OCSP request: the algorithm identifier, the signature bits
 * and optional certificates. These are encoded as a sequence, with the certificates under explicit
 * tag [0]. An instance is either built from ready parts, as the decoder does, or produced by
 * signing the encoding of a TBSRequest through a SignatureAdapter. Later, verify re-encodes the
 * same TBSRequest and passes it, together with the stored bits, to a VerifyAdapter. The nested
 * template reads the three elements back and rebuilds the object through the parts constructor
 * followed by setCerts.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificates;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OCSPSignature extends AbstractASN1Sequence{
	private AlgorithmIdentifier algId;
	private ASN1BitString signature;
	/**
	 * Optional. It stays null unless setCerts is called, and the decoder leaves it null when the
	 * [0] element is absent.
	 */
	private Certificates certs;
	
	
	
	/**
	 * Both arguments are checked by verifyNotNull; certs is left unset.
	 */
	public OCSPSignature(AlgorithmIdentifier algId, ASN1BitString signature) {
		super(OCSPSignature.class);
		debug("algId = "+algId+", signature = "+signature);
		PKIXUtils.verifyNotNull(algId, signature);
		this.algId = algId;
		this.signature = signature;
	}
	
	/**
	 * The bits cover req's encoding as it is at this moment, so a later change to req that alters
	 * its encoding no longer matches when verify re-encodes it.
	 */
	public OCSPSignature(TBSRequest req, SignatureAdapter adapter) throws CryptoException {
		super(OCSPSignature.class);
		debug("req = "+req+", adapter = "+adapter);
		PKIXUtils.verifyNotNull(adapter, req);
		// algId comes from the signing adapter, and the same algId drives the conversion of the
		// raw signature bytes into a bit string.
		algId = adapter.getSignatureAlgorithm();
		byte[] encTBS;
		encTBS = req.encode();		
		byte[] sig = adapter.sign(encTBS);
		signature = CryptoConverter.signBytes2BitString(algId, sig);
	}
	
	/**
	 * Executes verification of TbsRequest.
	 * @param req Request that was signed with signature
	 * @param adapter VerifyAdapter for verification
	 * @return True if signature is valid according to the adapter, false otherwise.
	 * @throws CryptoException 
	 */
	public boolean verify(TBSRequest req, VerifyAdapter adapter) throws CryptoException {
		debug("adapter = "+adapter+", req = "+req);
		PKIXUtils.verifyNotNull(adapter, req);
		byte[] encTBS;
		try {
			encTBS = req.encode();
			// The stored bit string is turned back into raw bytes using the algorithm the adapter
			// reports. The adapter then checks those bytes against the freshly encoded request.
			byte[] sig = CryptoConverter.signBitString2Bytes(adapter.getSignatureAlgorithm(), signature);
			return adapter.verify(encTBS, sig);
		} catch (InvalidBERException e) {
			throw new CryptoException(e);
		}
	}

	public AlgorithmIdentifier getAlgId() {
		return algId;
	}

	public void setAlgId(AlgorithmIdentifier algId) {
		debug("algId = "+algId);
		PKIXUtils.verifyNotNull(algId);
		this.algId = algId;
	}

	public ASN1BitString getSignature() {
		return signature;
	}

	public void setSignature(ASN1BitString signature) {
		debug("signature = "+signature);
		PKIXUtils.verifyNotNull(signature);
		this.signature = signature;
	}

	public Certificates getCerts() {
		return certs;
	}

	public void setCerts(Certificates certs) {
		debug("certs = "+certs);
		this.certs = certs;
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException {
		ASN1Sequence s = new ASN1Sequence();
		s.addElement(algId);
		s.addElement(signature);
		// Certificates go under explicit [0]; the template below treats this element as optional.
		s.addOptionalExplicitElement(ASN1Tag.get(0), certs);
		s.encode(implicitTag, os);
	}

	@Override
	public String toString() {
		return "Signature [algId=" + algId + ", signature=" + signature
				+ ", certs=" + certs + "]";
	}
	
	private static final class OCSPSignatureTemplate extends AbstractASN1Sequence.AbstractTemplateSequence{
		public OCSPSignatureTemplate() {
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(ASN1BitString.TEMPLATE);
			// The optional explicit [0] element matches the layout written by encode.
			seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), Certificates.TEMPLATE));
		}
		@Override
		public final ASN1Value decode(ASN1Tag implicitTag, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Sequence s = getSequence(implicitTag, is);
			AlgorithmIdentifier algId = (AlgorithmIdentifier)s.elementAt(0);
			ASN1BitString signature = (ASN1BitString)s.elementAt(1);
			// This is null when the optional certificates element was absent, which leaves certs
			// null.
			ASN1Explicit certse = (ASN1Explicit)s.elementAt(2);
			OCSPSignature ocspSign = new OCSPSignature(algId, signature);
			ocspSign.setCerts(certse == null ? null : (Certificates)certse.getContent());
			return ocspSign;
		}
	}
	
	public static final ASN1Template TEMPLATE = new OCSPSignatureTemplate();
	
}
