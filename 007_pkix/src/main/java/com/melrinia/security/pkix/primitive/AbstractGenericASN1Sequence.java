/*
 * Gives typed, list-like access to an ASN1Sequence whose elements share one upper type T, plus a
 * template base that decodes a SEQUENCE OF with one element template. Element methods forward to
 * the wrapped sequence, and encode writes it under the given tag. Subclasses turn the decoded
 * sequence into an instance in their own decode.
 */
package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс для сиквенсоподобных классов, в которых все элементы разнотипны и
 * автоматически их можно раскодировать только через ASN1Any.
 * Ответственность "правильного" использования лежит на programmer'е.
 *
 * @param <T> type of element constraint
 */
public abstract class AbstractGenericASN1Sequence<T extends ASN1Value> extends AbstractASN1Value
{
	public static final ASN1Tag TAG = ASN1Sequence.TAG;

	protected ASN1Sequence sequence;

	protected AbstractGenericASN1Sequence(Class<?> myClass)
	{
		super(myClass);
		sequence = new ASN1Sequence();
	}

	protected AbstractGenericASN1Sequence(ASN1Sequence sequence, Class<?> myClass)
	{
		super(myClass);
		// The passed sequence is kept by reference, so later changes through either handle affect
		// both.
		this.sequence = sequence;
	}

	public void addElement(T elem)
	{
		this.sequence.addElement(elem);
	}

	@SuppressWarnings("unchecked")
	public T elementAt(int index)
	{
		// The unchecked cast is erased at run time, so a wrong element type only fails where the
		// caller uses the result as T.
		return (T) this.sequence.elementAt(index);
	}

	public void insertElementAt(T element, int index)
	{
		this.sequence.insertElementAt(element, index);
	}

	public void removeElementAt(int index)
	{
		this.sequence.removeElementAt(index);
	}

	public void removeAllElements()
	{
		this.sequence.removeAllElements();
	}

	public int size()
	{
		return sequence.size();
	}

	public boolean isEmpty()
	{
		if (sequence.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Builds a new list on each call, so changing the list leaves the sequence unchanged, though
	 * the elements themselves are shared.
	 */
	public List<T> asList()
	{
		List<T> list = new ArrayList<T>();
		for (int k = 0; k < this.size(); k++)
		{
			list.add(this.elementAt(k));
		}
		return list;
	}

	@Override
	public void encode(ASN1Tag impltag, OutputStream os) throws IOException
	{
		this.sequence.encode(impltag, os);
	}

	/**
	 * For default sequence implementation returns {@link #TAG}.
	 */
	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	public static abstract class AbstractGenericTemplate implements ASN1Template
	{
		protected final ASN1Sequence.OF_Template seqt;

		protected AbstractGenericTemplate(ASN1Template valuetemplate)
		{
			// Every element of the decoded sequence is read with valuetemplate.
			seqt = new ASN1Sequence.OF_Template(valuetemplate);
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
			// Without an explicit tag, decoding expects the universal SEQUENCE tag.
			return decode(TAG, is);
		}
	}
}
