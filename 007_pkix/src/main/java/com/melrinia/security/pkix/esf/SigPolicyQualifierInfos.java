/*
 * Holds a list of SigPolicyQualifierInfo entries, used as the qualifiers field of
 * SignaturePolicyId. The public constructor seeds the list with one entry, and the remove
 * overrides refuse any call that would leave it empty, so at least one entry is kept after
 * construction. Decoding goes through the nested template, which decodes each element with the
 * SigPolicyQualifierInfo template and wraps the resulting sequence through the package-private
 * constructor.
 */
package com.melrinia.security.pkix.esf;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of the sequence of SigPolicyQualifierInfo ASN.1 type.
 */
public class SigPolicyQualifierInfos extends AbstractGenericASN1Sequence<SigPolicyQualifierInfo> {

	public static final ASN1Template TEMPLATE = new SigPolicyQualifierInfosTemplate();

	
	public SigPolicyQualifierInfos(SigPolicyQualifierInfo policyQualifierInfo) {
		super(SigPolicyQualifierInfos.class);
		addElement(policyQualifierInfo);
	}
	
	SigPolicyQualifierInfos(ASN1Sequence seq) {
		super(seq, SigPolicyQualifierInfos.class);
	}
	
	/**
	 * With one element left, any removal throws. For example, with two elements the first removal
	 * succeeds and the second throws IllegalStateException.
	 */
	@Override
	public void removeElementAt(int index) {
		if (sequence.size() == 1)
			throw new IllegalStateException("Must contain at least 1 element");
		super.removeElementAt(index);
	}

	@Override
	public void removeAllElements() {
		throw new IllegalStateException("Must contain at least 1 element");
	}
	
	@Override
	public String toString() {
		return new StringBuilder("SigPolicyQualifierInfos [sequence=").append(sequence).append("]").toString();
	}
	
	private static final class SigPolicyQualifierInfosTemplate extends AbstractGenericTemplate {

		public SigPolicyQualifierInfosTemplate() {
			super(SigPolicyQualifierInfo.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			ASN1Sequence seq = (ASN1Sequence)seqt.decode(tag, in);
			return new SigPolicyQualifierInfos(seq);
		}
	}	
}
