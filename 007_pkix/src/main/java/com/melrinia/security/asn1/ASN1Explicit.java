/*
 * Holds a value wrapped under an explicit tag. Encoding writes a constructed encoding whose
 * contents are the content's whole encoding, including its own tag. The nested Template reverses
 * this: it reads the constructed contents, decodes exactly one value from them with the content
 * template, and rejects any octets left over.
 */
package com.melrinia.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An explicitly tagged value: a constructed encoding under the tag that holds the whole encoding
 * of the content.
 */
public class ASN1Explicit extends AbstractASN1Primitive
{
	private final ASN1Tag tag;

	private final ASN1Value content;

	public ASN1Explicit(ASN1Tag tag, ASN1Value content)
	{
		this.tag = tag;
		this.content = content;
	}

	public ASN1Value getContent()
	{
		return content;
	}

	@Override
	public ASN1Tag getTag()
	{
		return tag;
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		// The content keeps its own tag inside the wrapper; only the outer constructed header uses
		// implicitTag.
		ASN1Util.writeConstructed(implicitTag, ASN1Util.encode(content), os);
	}

	public static Template getTemplate(ASN1Tag tag, ASN1Template content)
	{
		return new Template(tag, content);
	}

	@Override
	public String toString()
	{
		return tag + " EXPLICIT " + content;
	}

	/**
	 * Reads a value of the content template under the explicit tag.
	 */
	public static class Template implements ASN1Template
	{
		private final ASN1Tag tag;

		private final ASN1Template content;

		public Template(ASN1Tag tag, ASN1Template content)
		{
			this.tag = tag;
			this.content = content;
		}

		@Override
		public boolean tagMatch(ASN1Tag t)
		{
			// Matches the outer explicit tag, not the content's own tag.
			return tag.equals(t);
		}

		@Override
		public ASN1Value decode(InputStream is) throws InvalidBERException, IOException
		{
			return decode(tag, is);
		}

		@Override
		public ASN1Value decode(ASN1Tag implicitTag, InputStream is) throws InvalidBERException, IOException
		{
			byte[] contents = ASN1Util.readConstructed(implicitTag, is);
			// Decoding from a separate stream confines the content template to the wrapper's
			// contents octets.
			ByteArrayInputStream in = new ByteArrayInputStream(contents);
			ASN1Value value;
			try
			{
				value = content.decode(in);
			}
			catch (InvalidBERException e)
			{
				e.append("EXPLICIT " + implicitTag);
				throw e;
			}
			// A second encoding inside the wrapper is an error, not ignored.
			if (in.available() > 0)
			{
				throw new InvalidBERException("Extra data after the content of EXPLICIT " + implicitTag);
			}
			return new ASN1Explicit(implicitTag, value);
		}
	}
}
