/*
 * Gives typed access to an ASN1Set whose elements share one upper type T, forwarding every element
 * method to the wrapped set. Its template base decodes a SET OF with one element template and
 * leaves building the instance to subclasses.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractGenericASN1Set<T extends ASN1Value> extends AbstractASN1Value
{
	public static final ASN1Tag TAG = ASN1Set.TAG;

	protected ASN1Set set;

	protected AbstractGenericASN1Set(Class<?> myClass)
	{
		super(myClass);
		this.set = new ASN1Set();
	}

	protected AbstractGenericASN1Set(ASN1Set set, Class<?> myClass)
	{
		super(myClass);
		// The set is kept by reference, not copied, so it stays shared with the caller.
		this.set = set;
	}

	public void addElement(T elem)
	{
		this.set.addElement(elem);
	}

	@SuppressWarnings("unchecked")
	public T elementAt(int index)
	{
		// The cast is unchecked, so an element of another type fails only where the result is used
		// as T.
		return (T) this.set.elementAt(index);
	}

	public void insertElementAt(T element, int index)
	{
		this.set.insertElementAt(element, index);
	}

	public void removeAllElements()
	{
		this.set.removeAllElements();
	}

	public void removeElementAt(int index)
	{
		this.set.removeElementAt(index);
	}

	public int size()
	{
		return set.size();
	}

	public boolean isEmpty()
	{
		if (set.size() == 0)
			return true;
		else
			return false;
	}

	@Override
	public void encode(ASN1Tag impltag, OutputStream os) throws IOException
	{
		this.set.encode(impltag, os);
	}

	/**
	 * For default set implementation returns {@link #TAG}.
	 */
	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	public static abstract class AbstractGenericTemplate implements ASN1Template
	{
		protected final ASN1Set.OF_Template sett;

		protected AbstractGenericTemplate(ASN1Template valuetemplate)
		{
			// Each element of the decoded set is read with valuetemplate.
			sett = new ASN1Set.OF_Template(valuetemplate);
		}

		@Override
		public boolean tagMatch(ASN1Tag tag)
		{
			return TAG.equals(tag);
		}

		@Override
		public abstract ASN1Value decode(ASN1Tag deftag, InputStream is) throws InvalidBERException, IOException;

		@Override
		public ASN1Value decode(InputStream is) throws IOException, InvalidBERException
		{
			// Decoding without a tag expects the universal SET tag.
			return decode(TAG, is);
		}
	}
}
