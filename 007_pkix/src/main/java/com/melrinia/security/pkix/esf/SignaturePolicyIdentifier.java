/*
 * Wraps the SignaturePolicyIdentifier CHOICE, of which only the SignaturePolicyId alternative is
 * handled. The Type field records which alternative is held, and the inherited value field holds
 * the object itself; getSignaturePolicyId casts that value back. getTag reports the tag of a
 * SignaturePolicyId, and encode writes the value through its own encoding, since a CHOICE adds no
 * wrapper of its own. Decoding goes through a one-alternative template, which hands its result to
 * getInstanceSignaturePolicyId.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Choice;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Choice;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the SignaturePolicyIdentifier CHOICE type of ASN. 
 *
 * <pre>
 * 	SignaturePolicyIdentifier ::= CHOICE {
 * 	    SignaturePolicyId           SignaturePolicyId,
 * 	    SignaturePolicyImplied      SignaturePolicyImplied }
 * </pre>
 */
public class SignaturePolicyIdentifier extends AbstractASN1Choice {

	public static final ASN1Template TEMPLATE = new SignaturePolicyIdentifierTemplate();

	private final Type type;

	/**
	 * Creates new instance of the <tt>SignaturePolicyIdentifier</tt> object.
	 * 
	 * @param type Type of this object.
	 * @param policyId Referenced policyIdentifier object.
	 */
	public SignaturePolicyIdentifier(Type type, ASN1Value policyId) {
		super(SignaturePolicyIdentifier.class, policyId);
		this.type = type;
	}
	
	public static SignaturePolicyIdentifier getInstance(byte[] code) throws PKIXException {
		try {
			return (SignaturePolicyIdentifier)ASN1Util.decode(TEMPLATE, code);
		} catch (InvalidBERException e) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}
	
	public Type getType() {
		return type;
	}
	
	/**
	 * This cast only makes sense while type is SIGNATURE_POLICY_ID, which is the only constant in
	 * Type.
	 */
	public SignaturePolicyId getSignaturePolicyId() {
		return (SignaturePolicyId)value;
	}
	
	public static SignaturePolicyIdentifier getInstanceSignaturePolicyId(SignaturePolicyId policyId) {
		return new SignaturePolicyIdentifier(Type.SIGNATURE_POLICY_ID, policyId);
	}
	
	@Override
	public ASN1Tag getTag() {
		Assert.debugAssert(type == Type.SIGNATURE_POLICY_ID); // the only supported choice
		return SignaturePolicyId.TAG;
	}

	/**
	 * The tag argument is not used. The chosen value writes its own tag, because a CHOICE
	 * alternative is encoded as itself.
	 */
	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		value.encode(out);
	}
	
	private static final class SignaturePolicyIdentifierTemplate extends AbstractTemplateChoice {

		public SignaturePolicyIdentifierTemplate() {
			choicet.addElement(SignaturePolicyId.TEMPLATE);
		}

		/**
		 * The choice template lists only the SignaturePolicyId alternative, so the decoded value
		 * is cast to that type and rewrapped with the matching Type.
		 */
		@Override
		public final ASN1Value decode(InputStream in) throws InvalidBERException, IOException {
			ASN1Choice choice = (ASN1Choice)choicet.decode(in);
			// as only tag can be accepted here
			Assert.debugAssert(choice.getTag().equals(SignaturePolicyId.TAG));
			return SignaturePolicyIdentifier.getInstanceSignaturePolicyId((SignaturePolicyId)choice.getValue());
		}

	}	
	
	/**
	 * Defines type for <tt>SignaturePolicyIdentifier</tt> object.
	 */
	public static enum Type {
		SIGNATURE_POLICY_ID(0);

		Type(int code) {}
	}

}
