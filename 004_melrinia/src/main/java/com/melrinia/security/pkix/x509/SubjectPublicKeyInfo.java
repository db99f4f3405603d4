package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.DSTU4145Params;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *     algorithm         AlgorithmIdentifier,
 *     subjectPublicKey  BIT STRING
 *     }
 */

public class SubjectPublicKeyInfo extends AbstractASN1Sequence {
	
	private final AlgorithmIdentifier algorithmIdentifier;
	
	private final ASN1BitString subjectPublicKey;

	public static final ASN1Template TEMPLATE =  new Template();	
	
	/**
	 * Creates instance using DER encoded public key
	 * @param pubk - public key
	 * @throws InvalidBERException
	 */
	public SubjectPublicKeyInfo(PublicKey pubk) throws InvalidBERException {
		super(SubjectPublicKeyInfo.class);
		
		debug("pubk = " + pubk);
		
		// Decodes the key's encoded form with the template, then takes the algorithm and key bit
		// string from the decoded copy.
		SubjectPublicKeyInfo decoded = (SubjectPublicKeyInfo) ASN1Util.decode(TEMPLATE, pubk.getEncoded());
		
		this.algorithmIdentifier = decoded.algorithmIdentifier;
		this.subjectPublicKey = decoded.subjectPublicKey;
	}

	/**
	 * Creates instance
	 * @param algorithm - algorithm identifier
	 * @param subjectPublicKey - public key encoded
	 */
	public SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, ASN1BitString subjectPublicKey) {
		super(SubjectPublicKeyInfo.class);
		
		debug("algorithm = " + algorithm+", subjectPublicKey = " + subjectPublicKey);
		
		// Called with no arguments, so neither algorithm nor subjectPublicKey is checked for null
		// here.
		PKIXUtils.verifyNotNull();
		
		this.algorithmIdentifier = algorithm;
		this.subjectPublicKey = subjectPublicKey;
	}

	/**
	 * 
	 * @return algorithm identifier
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return algorithmIdentifier;
	}

	/**
	 * 
	 * @return public key encoded as bit string
	 */
	public ASN1BitString getSubjectPublicKey() {
		return subjectPublicKey;
	}

	/**
	 * 
	 * @return public key encoded as bytes
	 */
	public byte[] getPublicKeyBytes()
	{
		return subjectPublicKey.getBits();
	}
	
	public DSTU4145Params getDSTU4145Params() throws PKIXException
	{
		try
		{
			// Only keys whose algorithm OID lies under DSTU 4145 have parameters parsed as
			// DSTU4145Params; others are rejected.
			if (algorithmIdentifier.getAlgorithm().checkParentBranch(OidUA.PKI_DSTU4145_WITH_GOST3411) == false) 
			{
				throw new PKIXException("Illegal algorithm OID.");
			}
			
			// The parameters are cast to ASN1Any, so absent parameters are not caught by the
			// InvalidBERException handler below.
			ASN1Any algParameters = (ASN1Any) algorithmIdentifier.getParameters();	
			
			DSTU4145Params gostEcParams = (DSTU4145Params) algParameters.decodeWith(DSTU4145Params.TEMPLATE);
			
			return gostEcParams;
			
		} catch (InvalidBERException pe) 
		{
			throw new PKIXException("Error getting params", pe);
		}
		
	}
	
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(algorithmIdentifier);
		seq.addElement(subjectPublicKey);
		
		seq.encode(tag, out);
	}

	@Override
	public String toString() {
		return "SubjectPublicKeyInfo [algorithm=" + algorithmIdentifier + ", subjectPublicKey=" + subjectPublicKey + "]";
	}
	
	/**
	 * Extracts SubjectPublicKeyInfo from public key
	 * @param pubk public key
	 * @return SubjectPublicKeyInfo instance
	 * @throws InvalidBERException 
	 */
	public static SubjectPublicKeyInfo fromPublicKey(PublicKey pubk) throws InvalidBERException 
	{		
		// Unlike getInstance, parse errors propagate as InvalidBERException rather than being
		// wrapped.
		return (SubjectPublicKeyInfo) ASN1Util.decode(TEMPLATE, pubk.getEncoded());
	}

	/**
	 * Creates SubjectPublicKeyInfo instance from encoded bytes
	 * @param encoded encoded bytes
	 * @return SubjectPublicKeyInfo instance
	 * @throws PKIXException 
	 */
	public static SubjectPublicKeyInfo getInstance(byte[] encoded) throws PKIXException
	{
		try 
		{
			return (SubjectPublicKeyInfo) ASN1Util.decode(TEMPLATE, encoded);
		} catch (InvalidBERException pe) 
		{
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, pe);
		}
	}

	private static final class Template extends AbstractTemplateSequence {
		public Template() {
			seqt.addElement(AlgorithmIdentifier.TEMPLATE);
			seqt.addElement(ASN1BitString.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag, in);
			return new SubjectPublicKeyInfo((AlgorithmIdentifier) seq.elementAt(0), (ASN1BitString) seq.elementAt(1));
		}
	}
}
