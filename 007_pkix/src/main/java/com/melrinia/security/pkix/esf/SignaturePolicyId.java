/*
 * Identifies a signature policy by its object identifier, with an optional hash of the policy and
 * an optional list of qualifiers. The identifier is required and is checked both on construction
 * and in its setter. The other two fields are set afterwards and may stay null. encode writes the
 * identifier, hash and qualifiers, and the template reads the same three positions back and passes
 * each one to the matching setter.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the SigpolicyId ASN.1 type.
 *
 * <pre>
 * 	SignaturePolicyId ::= SEQUENCE {
 * 	    sigPolicyId           SigPolicyId,
 * 	    sigPolicyHash         SigPolicyHash,
 * 	    sigPolicyQualifiers   SEQUENCE SIZE (1..MAX) OF
 * 	                               SigPolicyQualifierInfo OPTIONAL
 * 	}
 * </pre> 
 */
public class SignaturePolicyId extends AbstractASN1Sequence {

	/**
	 * Shared decoder for getInstance and for SignaturePolicyIdentifier, whose CHOICE template
	 * lists this template as its single alternative.
	 */
	public static final ASN1Template TEMPLATE = new SignaturePolicyIdTemplate();

	private ASN1ObjectIdentifier sigPolicyId;
	private OtherHashAlgAndValue sigPolicyHash;
	private SigPolicyQualifierInfos sigPolicyQualifiers;

	
	public SignaturePolicyId(ASN1ObjectIdentifier sigPolicyId) {
		super(SignaturePolicyId.class);
		PKIXUtils.verifyNotNull(sigPolicyId);
		this.sigPolicyId = sigPolicyId;
	}
	
	public ASN1ObjectIdentifier getSigPolicyId() {
		return sigPolicyId;
	}
	
	public void setSigPolicyId(ASN1ObjectIdentifier sigPolicyId) {
		PKIXUtils.verifyNotNull(sigPolicyId);
		this.sigPolicyId = sigPolicyId;
	}

	public OtherHashAlgAndValue getSigPolicyHash() {
		return sigPolicyHash;
	}
	
	public void setSigPolicyHash(OtherHashAlgAndValue sigPolicyHash) {
		this.sigPolicyHash = sigPolicyHash;
	}
	
	public SigPolicyQualifierInfos getSigPolicyQualifiers() {
		return sigPolicyQualifiers;
	}
	
	public void setSigPolicyQualifiers(SigPolicyQualifierInfos sigPolicyQualifiers) {
		this.sigPolicyQualifiers = sigPolicyQualifiers;
	}
	
	public static SignaturePolicyId getInstance(byte[] code) throws PKIXException {
		try {
			return (SignaturePolicyId)ASN1Util.decode(TEMPLATE, code);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	/**
	 * Field order mirrors the template, so getInstance reads back the identifier, hash and
	 * qualifiers in the same positions. The two fields that may be null are added as optional
	 * elements.
	 */
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(sigPolicyId);
		seq.addOptionalElement(sigPolicyHash);
		seq.addOptionalElement(sigPolicyQualifiers);
		seq.encode(tag, out);
	}
	
	private static final class SignaturePolicyIdTemplate extends AbstractTemplateSequence {

		public SignaturePolicyIdTemplate() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			seqt.addOptionalElement(OtherHashAlgAndValue.TEMPLATE);
			seqt.addOptionalElement(SigPolicyQualifierInfos.TEMPLATE);
		}

		/**
		 * The decoded sequence has one slot per template element, three in all, including the
		 * optional ones. Each slot is cast to the type of its template before it is stored. Errors
		 * get this type's name appended before they are rethrown.
		 */
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			try {
				ASN1Sequence seq = (ASN1Sequence)seqt.decode(tag, in);
				Assert.debugAssert(seq.size() == 3);
				SignaturePolicyId sigPolicyId = new SignaturePolicyId((ASN1ObjectIdentifier)seq.elementAt(0));
				sigPolicyId.setSigPolicyHash((OtherHashAlgAndValue)seq.elementAt(1));
				sigPolicyId.setSigPolicyQualifiers((SigPolicyQualifierInfos)seq.elementAt(2));
				return sigPolicyId;
			} catch (InvalidBERException e) {
				e.append("SignaturePolicyId()");
				throw e;
			}
		}

	}

}
