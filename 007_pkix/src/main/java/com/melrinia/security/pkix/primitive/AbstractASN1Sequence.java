package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for internal Sequence like classes (Attribute, SubjectPublicKeyInfo, RDN and etc.).
 * To make an AbstractASN1Sequence class just inherit it, delegate functions and make template as follows:
 * public final static ASN1Template TEMPLATE = new SequenceTemplate();
 * ...
 * private final static class SequenceTemplate extends AbstractTemplateSequence
 * {
 *     {@code @}Override
 *     public ASN1Value decode(ASN1Tag deftag, InputStream is) throws InvalidBERException, IOException
 *     {
 *     		ASN1Sequence inst = getSequence(deftag, is);
 *     		// construct the instance from the decoded sequence
 *     }
 * }
 */
public abstract class AbstractASN1Sequence extends AbstractASN1Value implements ASN1Value
{
	/**
	 * Universal SEQUENCE tag shared by all subclasses; both getTag and template matching use it.
	 */
	public final static ASN1Tag TAG = ASN1Sequence.TAG;

	protected AbstractASN1Sequence(Class<?> myclass)
	{
		super(myclass);
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	/**
	 * Base class for template of internal Sequence like classes.
	 * How to define TEMPLATE image and implement template of object itself
	 * see at {@link AbstractASN1Sequence}.
	 */
	public static abstract class AbstractTemplateSequence implements ASN1Template
	{
		protected final ASN1Sequence.Template seqt;

		protected AbstractTemplateSequence()
		{
			seqt = new ASN1Sequence.Template();
		}

		public ASN1Sequence.Template getSeqt()
		{
			return seqt;
		}

		@Override
		public boolean tagMatch(ASN1Tag tag)
		{
			// Matches only the universal SEQUENCE tag.
			return TAG.equals(tag);
		}

		@Override
		public abstract ASN1Value decode(ASN1Tag deftag, InputStream is) throws InvalidBERException, IOException;

		@Override
		public ASN1Value decode(InputStream is) throws IOException, InvalidBERException
		{
			// Without an explicit tag, decoding assumes the universal SEQUENCE tag.
			return decode(TAG, is);
		}

		/**
		 * Subclass constructors must add element templates to seqt in the same order their encode
		 * writes fields. Indices in the decoded sequence follow that order.
		 */
		protected ASN1Sequence getSequence(ASN1Tag deftag, InputStream is) throws IOException, InvalidBERException
		{
			return (ASN1Sequence)seqt.decode(deftag, is);
		}
	}
}
