package com.melrinia.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SET (or SET OF) value. DER writes the elements sorted by their encodings; the BER form
 * ({@link #berEncode}) keeps them in the order they were added or read.
 */
public class ASN1Set extends AbstractASN1Primitive
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 17);

	private final List<ASN1Value> elements = new ArrayList<>();

	public ASN1Set()
	{
	}

	/**
	 * A template of a SET OF values of the element template.
	 */
	public static OF_Template getSetTemplate(ASN1Template elementTemplate)
	{
		return new OF_Template(elementTemplate);
	}

	public void addElement(ASN1Value value)
	{
		elements.add(value);
	}

	public ASN1Value elementAt(int index)
	{
		return elements.get(index);
	}

	public void insertElementAt(ASN1Value value, int index)
	{
		elements.add(index, value);
	}

	public void removeElementAt(int index)
	{
		elements.remove(index);
	}

	public void removeAllElements()
	{
		elements.clear();
	}

	public int size()
	{
		return elements.size();
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	/**
	 * Writes the DER form: the element encodings in ascending order.
	 */
	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		List<byte[]> encodings = new ArrayList<>();
		for (ASN1Value v : elements)
		{
			encodings.add(ASN1Util.encode(v));
		}
		// DER order: ascending by whole encoding as unsigned octets, so the output does not depend
		// on the order of addElement calls.
		encodings.sort(ASN1Set::compare);
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (byte[] e : encodings)
		{
			contents.write(e);
		}
		ASN1Util.writeConstructed(implicitTag, contents.toByteArray(), os);
	}

	/**
	 * Writes the elements in the order they were added or read (definite length).
	 */
	public void berEncode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (ASN1Value v : elements)
		{
			// Each element goes under its own tag, in list order, so a SET read from BER can be
			// written back in the order it was read.
			v.encode(contents);
		}
		ASN1Util.writeConstructed(implicitTag, contents.toByteArray(), os);
	}

	/**
	 * Orders encodings as octet strings: unsigned octets, a shorter prefix first.
	 */
	private static int compare(byte[] a, byte[] b)
	{
		for (int i = 0; i < a.length && i < b.length; i++)
		{
			// Octets are compared unsigned, so 0x80 sorts after 0x7F.
			int d = (a[i] & 0xFF) - (b[i] & 0xFF);
			if (d != 0)
			{
				return d;
			}
		}
		// When they are equal up to the shorter length, the shorter sorts first: 02 01 before 02
		// 01 00.
		return a.length - b.length;
	}

	@Override
	public String toString()
	{
		return "SET " + elements;
	}

	/**
	 * The template of a SET OF values of one template.
	 */
	public static class OF_Template implements ASN1Template
	{
		private final ASN1Template elementTemplate;

		public OF_Template(ASN1Template elementTemplate)
		{
			this.elementTemplate = elementTemplate;
		}

		@Override
		public boolean tagMatch(ASN1Tag tag)
		{
			return TAG.equals(tag);
		}

		@Override
		public ASN1Value decode(InputStream is) throws InvalidBERException, IOException
		{
			return decode(TAG, is);
		}

		@Override
		public ASN1Value decode(ASN1Tag implicitTag, InputStream is) throws InvalidBERException, IOException
		{
			ASN1Set set = new ASN1Set();
			// Elements are kept in the order read; no ordering is checked.
			for (ASN1Value v : ASN1Sequence.decodeElements(elementTemplate, ASN1Util.readConstructed(implicitTag, is), "SET OF"))
			{
				set.addElement(v);
			}
			return set;
		}
	}
}
