/*
 * Models one signature policy qualifier: an object identifier paired with an ASN.1 value whose
 * meaning depends on that identifier. Instances are built through the constructor, or by decoding
 * bytes with getInstance, which runs the nested template. The template reads the identifier first
 * and then accepts any value as the second element. encode writes the same two fields back in that
 * order inside a SEQUENCE. The two fields are the only state, and encode reads whatever they hold
 * at the moment it is called.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Any;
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
 * Implementation of the SigPolicyQualifierInfo ASN.1 type.
 *
 * <pre>
 *    SignaturePolicyQualifierInfo ::= SEQUENCE {
 *        sigPolicyQualifierId  SigPolicyQualifierId,
 *        sigQualifier ANY DEFINED BY sigPolicyQualifierId }
 * </pre>
 */
public class SigPolicyQualifierInfo extends AbstractASN1Sequence {

	/**
	 * Shared decoder used by getInstance and by enclosing types such as SigPolicyQualifierInfos
	 * that embed this structure.
	 */
	public static final ASN1Template TEMPLATE = new SigPolicyQualifierInfoTemplate();
	
	private ASN1ObjectIdentifier sigPolicyQualifierId;
	private ASN1Value sigQualifier;

	
	/**
	 * Both arguments are passed to PKIXUtils.verifyNotNull before being stored; the setters below
	 * store their argument without that check.
	 */
	public SigPolicyQualifierInfo(ASN1ObjectIdentifier sigPolicyQualifierId, ASN1Value sigQualifier) {
		super(SigPolicyQualifierInfo.class);
		PKIXUtils.verifyNotNull(sigPolicyQualifierId, sigQualifier);
		this.sigPolicyQualifierId = sigPolicyQualifierId;
		this.sigQualifier = sigQualifier;
	}
	
	/**
	 * BER decoding errors are rethrown as a PKIXException with the INCORRECT_DECODING_ASN1 code,
	 * with the original exception kept as the cause.
	 */
	public static SigPolicyQualifierInfo getInstance(byte[] code) throws PKIXException {
		try {
			return (SigPolicyQualifierInfo)ASN1Util.decode(TEMPLATE, code);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	public ASN1ObjectIdentifier getSigPolicyQualifierId() {
		return sigPolicyQualifierId;
	}
	
	public void setSigPolicyQualifierId(ASN1ObjectIdentifier sigPolicyQualifierId) {
		this.sigPolicyQualifierId = sigPolicyQualifierId;
	}
	
	public ASN1Value getSigQualifier() {
		return sigQualifier;
	}
	
	public void setSigQualifier(ASN1Value sigQualifier) {
		this.sigQualifier = sigQualifier;
	}
	
	/**
	 * Element order must match the template, identifier first and qualifier second; otherwise a
	 * round trip through getInstance would read the fields into the wrong places.
	 */
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(sigPolicyQualifierId);
		seq.addElement(sigQualifier);
		seq.encode(tag, out);
	}
	
	private static final class SigPolicyQualifierInfoTemplate extends AbstractTemplateSequence {

		public SigPolicyQualifierInfoTemplate() {
			seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
			seqt.addElement(ASN1Any.TEMPLATE);
		}

		/**
		 * The second element is decoded through the ASN1Any template, so whatever follows the
		 * identifier is kept as a generic value rather than a typed object. On failure the type
		 * name is appended to the exception's context before it is rethrown.
		 */
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			try {
				ASN1Sequence seq = getSequence(tag, in);
				Assert.debugAssert(seq.size() == 2);
				return new SigPolicyQualifierInfo((ASN1ObjectIdentifier)seq.elementAt(0), seq.elementAt(1));
			} catch (InvalidBERException e) {
				e.append("SignaturePolicyQualifierInfo()");
				throw e;
			}
		}
	}
	
}
