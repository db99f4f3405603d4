package com.melrinia.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SEQUENCE (or SEQUENCE OF) value: an ordered list of elements, each written under its
 * own tag or under an implicit tag. An absent optional element stands as null, so that the
 * positions of the elements follow the template; null elements are not written.
 */
public class ASN1Sequence extends AbstractASN1Primitive
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 16);

	/** The implicit tag of each element, or null where the element keeps its own tag. */
	private final List<ASN1Tag> tags = new ArrayList<>();

	/**
	 * tags, elements and defaulted run in parallel. Every change goes through add or touches all
	 * three, so an index means the same element in each.
	 */
	private final List<ASN1Value> elements = new ArrayList<>();

	/** Elements that hold a DEFAULT value because they were absent: DER does not write them. */
	private final List<Boolean> defaulted = new ArrayList<>();

	public ASN1Sequence()
	{
	}

	/**
	 * Reads a SEQUENCE with the template from its encoding.
	 */
	public static ASN1Sequence getInstance(ASN1Template template, byte[] encoded) throws InvalidBERException
	{
		return (ASN1Sequence) ASN1Util.decode(template, encoded);
	}

	/**
	 * A new, empty template of a SEQUENCE.
	 */
	public static Template getSequenceTemplate()
	{
		return new Template();
	}

	/**
	 * A template of a SEQUENCE OF values of the element template.
	 */
	public static OF_Template getSequenceTemplate(ASN1Template elementTemplate)
	{
		return new OF_Template(elementTemplate);
	}

	private void add(int index, ASN1Tag tag, ASN1Value value, boolean isDefault)
	{
		tags.add(index, tag);
		elements.add(index, value);
		defaulted.add(index, isDefault);
	}

	public void addElement(ASN1Value value)
	{
		add(elements.size(), null, value, false);
	}

	/**
	 * Adds an element written under the implicit tag.
	 */
	public void addElement(ASN1Tag implicitTag, ASN1Value value)
	{
		add(elements.size(), implicitTag, value, false);
	}

	/**
	 * Adds an OPTIONAL element; null stands for an absent one.
	 */
	public void addOptionalElement(ASN1Value value)
	{
		// A null value is stored like any element: it keeps its position and is skipped when
		// writing.
		addElement(value);
	}

	/**
	 * Adds an OPTIONAL element written under the implicit tag; null stands for an absent one.
	 */
	public void addOptionalElement(ASN1Tag implicitTag, ASN1Value value)
	{
		addElement(implicitTag, value);
	}

	/**
	 * Adds an OPTIONAL element written under the explicit tag; null stands for an absent one.
	 */
	public void addOptionalExplicitElement(ASN1Tag explicitTag, ASN1Value value)
	{
		// Only a present value gets the explicit wrapper; an absent one stays null instead of
		// becoming an explicit encoding around nothing.
		addElement(value == null ? null : new ASN1Explicit(explicitTag, value));
	}

	public ASN1Value elementAt(int index)
	{
		return elements.get(index);
	}

	public void insertElementAt(ASN1Value value, int index)
	{
		// An inserted element has no implicit tag and is never treated as defaulted.
		add(index, null, value, false);
	}

	public void removeElementAt(int index)
	{
		tags.remove(index);
		elements.remove(index);
		defaulted.remove(index);
	}

	public void removeAllElements()
	{
		tags.clear();
		elements.clear();
		defaulted.clear();
	}

	public int size()
	{
		return elements.size();
	}

	/**
	 * Tells whether every present element is of the type.
	 */
	public boolean checkElementsType(Class<?> type)
	{
		for (ASN1Value v : elements)
		{
			// Absent (null) elements are not checked.
			if (v != null && !type.isInstance(v))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		for (int i = 0; i < elements.size(); i++)
		{
			ASN1Value v = elements.get(i);
			// Absent elements and those filled with a DEFAULT value are left out. A decoded
			// SEQUENCE therefore re-encodes without the defaults it did not contain.
			if (v == null || defaulted.get(i))
			{
				continue;
			}
			if (tags.get(i) != null)
			{
				v.encode(tags.get(i), contents);
			}
			else
			{
				v.encode(contents);
			}
		}
		ASN1Util.writeConstructed(implicitTag, contents.toByteArray(), os);
	}

	@Override
	public String toString()
	{
		return "SEQUENCE " + elements;
	}

	/**
	 * The template of a SEQUENCE: its element templates in order, each required, OPTIONAL or with a
	 * DEFAULT value, and each under its own tag or an implicit tag.
	 */
	public static class Template implements ASN1Template
	{
		private final List<ASN1Tag> tags = new ArrayList<>();

		private final List<ASN1Template> templates = new ArrayList<>();

		private final List<Boolean> optional = new ArrayList<>();

		private final List<ASN1Value> defaults = new ArrayList<>();

		public Template()
		{
		}

		private void add(ASN1Tag tag, ASN1Template template, boolean isOptional, ASN1Value defaultValue)
		{
			tags.add(tag);
			templates.add(template);
			optional.add(isOptional);
			defaults.add(defaultValue);
		}

		public void addElement(ASN1Template template)
		{
			add(null, template, false, null);
		}

		/**
		 * Adds an element implicitly tagged with the tag.
		 */
		public void addElement(ASN1Tag implicitTag, ASN1Template template)
		{
			add(implicitTag, template, false, null);
		}

		/**
		 * Adds an element with a DEFAULT value, taken when the element is absent.
		 */
		public void addElement(ASN1Template template, ASN1Value defaultValue)
		{
			// An element with a DEFAULT is treated as OPTIONAL when decoding.
			add(null, template, true, defaultValue);
		}

		public void addOptionalElement(ASN1Template template)
		{
			add(null, template, true, null);
		}

		/**
		 * Adds an OPTIONAL element implicitly tagged with the tag.
		 */
		public void addOptionalElement(ASN1Tag implicitTag, ASN1Template template)
		{
			add(implicitTag, template, true, null);
		}

		public int size()
		{
			return templates.size();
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
			// The contents are buffered so headers can be peeked with mark and reset, which
			// ByteArrayInputStream supports.
			ByteArrayInputStream in = new ByteArrayInputStream(ASN1Util.readConstructed(implicitTag, is));
			ASN1Sequence seq = new ASN1Sequence();
			for (int i = 0; i < templates.size(); i++)
			{
				ASN1Tag tag = tags.get(i);
				ASN1Template template = templates.get(i);
				// The header is peeked, not consumed, because the element's template reads it
				// again. No more data counts as absent.
				ASN1Tag next = in.available() > 0 ? ASN1Header.readHeader(in).getTag() : null;
				// An implicitly tagged element must carry exactly its tag; otherwise the template
				// decides which tags it takes.
				boolean present = next != null && (tag != null ? tag.equals(next) : template.tagMatch(next));
				if (!present)
				{
					if (!optional.get(i))
					{
						throw new InvalidBERException("SEQUENCE element " + i + " missing"
							+ (next == null ? "" : ", found tag " + next));
					}
					// The absent element still takes its position. It holds the DEFAULT value if
					// there is one, marked so it is not written back; without a default it is
					// null.
					seq.add(i, null, defaults.get(i), defaults.get(i) != null);
					continue;
				}
				try
				{
					// The implicit tag is kept so that re-encoding writes it again.
					seq.add(i, tag, tag != null ? template.decode(tag, in) : template.decode(in), false);
				}
				catch (InvalidBERException e)
				{
					e.append("SEQUENCE element " + i);
					throw e;
				}
			}
			// Contents left after the last template element are an error, not ignored.
			if (in.available() > 0)
			{
				throw new InvalidBERException("Unexpected tag " + ASN1Header.readHeader(in).getTag()
					+ " after the last SEQUENCE element");
			}
			return seq;
		}
	}

	/**
	 * The template of a SEQUENCE OF values of one template.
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
			ASN1Sequence seq = new ASN1Sequence();
			for (ASN1Value v : decodeElements(elementTemplate, ASN1Util.readConstructed(implicitTag, is), "SEQUENCE OF"))
			{
				seq.addElement(v);
			}
			return seq;
		}
	}

	/**
	 * Decodes all the encodings in the contents with the element template.
	 */
	static List<ASN1Value> decodeElements(ASN1Template template, byte[] contents, String type)
		throws InvalidBERException, IOException
	{
		List<ASN1Value> list = new ArrayList<>();
		ByteArrayInputStream in = new ByteArrayInputStream(contents);
		while (in.available() > 0)
		{
			// Every encoding in the contents must match the one element template; empty contents
			// give an empty list.
			ASN1Tag next = ASN1Header.readHeader(in).getTag();
			if (!template.tagMatch(next))
			{
				throw new InvalidBERException("Unexpected tag " + next + " in " + type);
			}
			try
			{
				list.add(template.decode(in));
			}
			catch (InvalidBERException e)
			{
				// list.size() is the index of the element that failed.
				e.append(type + " element " + list.size());
				throw e;
			}
		}
		return list;
	}
}
