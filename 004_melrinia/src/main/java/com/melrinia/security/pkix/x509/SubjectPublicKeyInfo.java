package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Object;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.DSTU4145ECParams2;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.ticker.support.TickerUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *     algorithm         AlgorithmIdentifier,
 *     subjectPublicKey  BIT STRING
 *     }
 */

public class SubjectPublicKeyInfo extends SequenceEncodable {
	
	private final AlgorithmIdentifier algorithmIdentifier;
	
	private final ASN1BitString subjectPublicKey;

	public static final ASN1Decoder TEMPLATE =  new SubjectPublicKeyInfoTemplate();	
	
	/**
	 * Creates instance using DER encoded public key
	 * @param pubk - public key
	 * @throws ASN1ParseException
	 */
	public SubjectPublicKeyInfo(PublicKey pubk) throws ASN1ParseException {
		super(SubjectPublicKeyInfo.class);
		
		debug("pubk = " + pubk);
		
		// Decodes the key's encoded form with the raw sequence template, then takes the algorithm
		// and key bit string by position 0 and 1.
		ASN1Sequence seq = (ASN1Sequence) TickerUtils.decodeObject(((SubjectPublicKeyInfoTemplate) TEMPLATE).getTemplate(), pubk.getEncoded());
		
		this.algorithmIdentifier = (AlgorithmIdentifier) seq.getElement(0);
		this.subjectPublicKey = (ASN1BitString) seq.getElement(1);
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
		return subjectPublicKey.getBytes();
	}
	
	public DSTU4145ECParams2 getDSTU4145Params() throws PkixException
	{
		try
		{
			// Only keys whose algorithm OID starts with GOST_OID_B have parameters parsed as
			// DSTU4145ECParams2; others are rejected.
			if (algorithmIdentifier.getOid().startsWith(OidConstants.GOST_OID_B) == false) 
			{
				throw new PkixException("Illegal algorithm OID.");
			}
			
			// The parameters are cast to ASN1Object, so absent parameters are not caught by the
			// ASN1ParseException handler below.
			ASN1Object algParameters = (ASN1Object) algorithmIdentifier.getParameters();	
			
			DSTU4145ECParams2 gostEcParams = (DSTU4145ECParams2) algParameters.getParsed(DSTU4145ECParams2.PARSER);
			
			return gostEcParams;
			
		} catch (ASN1ParseException pe) 
		{
			throw new PkixException("Error getting params", pe);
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
	 * @throws ASN1ParseException 
	 */
	public static SubjectPublicKeyInfo fromPublicKey(PublicKey pubk) throws ASN1ParseException 
	{		
		// Unlike getInstance, parse errors propagate as ASN1ParseException rather than being
		// wrapped.
		return (SubjectPublicKeyInfo) TickerUtils.decodeObject(TEMPLATE, pubk.getEncoded());
	}

	/**
	 * Creates SubjectPublicKeyInfo instance from encoded bytes
	 * @param encoded encoded bytes
	 * @return SubjectPublicKeyInfo instance
	 * @throws PkixBaseException 
	 */
	public static SubjectPublicKeyInfo getInstance(byte[] encoded) throws PkixBaseException
	{
		try 
		{
			return (SubjectPublicKeyInfo) TickerUtils.decodeObject(TEMPLATE, encoded);
		} catch (ASN1ParseException pe) 
		{
			throw new PkixBaseException(2, pe);
		}
	}
}
