package com.melrinia.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A value of a CHOICE: the chosen alternative, and the tag it is implicitly tagged with if the
 * alternative is tagged.
 */
public class ASN1Choice extends AbstractASN1Primitive
{
	private final ASN1Tag tag;

	private final ASN1Value value;

	/**
	 * An untagged alternative: the value is written under its own tag.
	 */
	public ASN1Choice(ASN1Value value)
	{
		this(null, value);
	}

	/**
	 * A tagged alternative: the value is written under the tag (implicitly).
	 */
	public ASN1Choice(ASN1Tag tag, ASN1Value value)
	{
		this.tag = tag;
		this.value = value;
	}

	public ASN1Value getValue()
	{
		return value;
	}

	/**
	 * The tag of the chosen alternative.
	 */
	@Override
	public ASN1Tag getTag()
	{
		// A tagged alternative answers with its tag, an untagged one with the chosen value's own
		// tag. An enclosing template matches against this tag.
		return tag != null ? tag : value.getTag();
	}

	@Override
	public void encode(OutputStream os) throws IOException
	{
		if (tag != null)
		{
			// The alternative's tag replaces the value's own tag in the encoding.
			value.encode(tag, os);
		}
		else
		{
			value.encode(os);
		}
	}

	/**
	 * A CHOICE cannot be implicitly tagged: it is written as it stands.
	 */
	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		encode(os);
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}

	/**
	 * The alternatives of a CHOICE, tried in the order they were added.
	 */
	public static class Template implements ASN1Template
	{
		private final List<ASN1Tag> tags = new ArrayList<>();

		private final List<ASN1Template> templates = new ArrayList<>();

		public Template()
		{
		}

		/**
		 * Adds an untagged alternative.
		 */
		public void addElement(ASN1Template template)
		{
			addElement(null, template);
		}

		/**
		 * Adds an alternative implicitly tagged with the tag.
		 */
		public void addElement(ASN1Tag tag, ASN1Template template)
		{
			tags.add(tag);
			templates.add(template);
		}

		public int size()
		{
			return templates.size();
		}

		private int indexOf(ASN1Tag t)
		{
			for (int i = 0; i < templates.size(); i++)
			{
				ASN1Tag tag = tags.get(i);
				// An untagged alternative matches whatever its template matches; a tagged one
				// matches only its tag. The first match wins, so the order of addElement calls
				// decides between overlapping alternatives.
				if (tag == null ? templates.get(i).tagMatch(t) : tag.equals(t))
				{
					return i;
				}
			}
			return -1;
		}

		@Override
		public boolean tagMatch(ASN1Tag tag)
		{
			return indexOf(tag) >= 0;
		}

		@Override
		public ASN1Value decode(InputStream is) throws InvalidBERException, IOException
		{
			// The whole element is buffered so its tag can be read and the chosen template can
			// still read it from the start. The source stream needs no mark support.
			byte[] element = ASN1Header.readElement(is);
			ASN1Tag t = new ASN1Header(new ByteArrayInputStream(element)).getTag();
			int i = indexOf(t);
			if (i < 0)
			{
				throw new InvalidBERException("Unexpected tag " + t + " for CHOICE");
			}
			ASN1Tag tag = tags.get(i);
			ByteArrayInputStream in = new ByteArrayInputStream(element);
			if (tag == null)
			{
				return new ASN1Choice(templates.get(i).decode(in));
			}
			// The template reads the contents under the alternative's tag. The tag is kept so that
			// re-encoding writes it again.
			return new ASN1Choice(tag, templates.get(i).decode(tag, in));
		}

		/**
		 * A CHOICE cannot be implicitly tagged: the tag is not used.
		 */
		@Override
		public ASN1Value decode(ASN1Tag implicitTag, InputStream is) throws InvalidBERException, IOException
		{
			return decode(is);
		}
	}
}
