package com.melrinia.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 ANY: one whole encoding of any type, kept as it stands until it is decoded with a
 * template.
 */
public class ASN1Any implements ASN1Value
{
	public static final ASN1Template TEMPLATE = new Template();

	private final byte[] encoded;

	private final ASN1Header header;

	/**
	 * @param encoded one whole encoding (identifier, length and contents octets)
	 * @throws InvalidBERException if the data do not start with a valid header
	 */
	public ASN1Any(byte[] encoded) throws InvalidBERException
	{
		// Cloned so the caller cannot change the held bytes; getEncoded clones again on the way
		// out.
		this.encoded = encoded.clone();
		try
		{
			// Parses the header only. The contents are not decoded until decodeWith runs.
			this.header = new ASN1Header(new ByteArrayInputStream(this.encoded));
		}
		catch (IOException e)
		{
			throw new InvalidBERException("Invalid encoding for ANY: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads one whole encoding as an ANY.
	 */
	public static ASN1Any getInstance(byte[] encoded) throws InvalidBERException
	{
		return (ASN1Any) ASN1Util.decode(TEMPLATE, encoded);
	}

	/**
	 * Decodes the held encoding with the template.
	 */
	public ASN1Value decodeWith(ASN1Template template) throws InvalidBERException
	{
		return ASN1Util.decode(template, encoded);
	}

	/**
	 * Decodes the held encoding with the template, reading it as implicitly tagged with the tag.
	 */
	public ASN1Value decodeWith(ASN1Tag implicitTag, ASN1Template template) throws InvalidBERException
	{
		try
		{
			return template.decode(implicitTag, new ByteArrayInputStream(encoded));
		}
		catch (IOException e)
		{
			throw new InvalidBERException("Error reading encoding: " + e.getMessage(), e);
		}
	}

	/**
	 * The held encoding (a copy).
	 */
	public byte[] getEncoded()
	{
		return encoded.clone();
	}

	@Override
	public ASN1Tag getTag()
	{
		return header.getTag();
	}

	@Override
	public void encode(OutputStream os) throws IOException
	{
		os.write(encoded);
	}

	/**
	 * Writes the held encoding with its identifier octets replaced by those of the tag.
	 */
	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		// With the same tag, the bytes go out unchanged and the contents are not reparsed.
		if (implicitTag.equals(header.getTag()))
		{
			os.write(encoded);
			return;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(encoded);
		try
		{
			// Reads past the original header and keeps only the contents octets.
			byte[] contents = new ASN1Header(in).readContents(in);
			// Keeps the same form and length, with new identifier octets.
			new ASN1Header(implicitTag, header.getForm(), header.getLength()).write(os);
			os.write(contents);
			// An indefinite length needs the two zero end-of-contents octets written after the
			// contents.
			if (header.getLength() == ASN1Header.INDEFINITE)
			{
				os.write(0);
				os.write(0);
			}
		}
		catch (InvalidBERException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ASN1Value))
		{
			return false;
		}
		// Compares against the encoding of the other value, so an ANY can equal a value of another
		// class that has the same bytes.
		return java.util.Arrays.equals(encoded, ASN1Util.encode((ASN1Value) obj));
	}

	@Override
	public int hashCode()
	{
		return java.util.Arrays.hashCode(encoded);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("ANY ");
		for (byte b : encoded)
		{
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Reads one whole encoding of any tag.
	 */
	public static class Template implements ASN1Template
	{
		@Override
		public boolean tagMatch(ASN1Tag tag)
		{
			// Accepts every tag, so an ANY can stand wherever any element may appear.
			return true;
		}

		@Override
		public ASN1Value decode(InputStream is) throws InvalidBERException, IOException
		{
			return new ASN1Any(ASN1Header.readElement(is));
		}

		/**
		 * Reads one whole encoding under the implicit tag; the ANY holds it as read.
		 */
		@Override
		public ASN1Value decode(ASN1Tag implicitTag, InputStream is) throws InvalidBERException, IOException
		{
			byte[] element = ASN1Header.readElement(is);
			ASN1Any any = new ASN1Any(element);
			// The ANY keeps the bytes as read, under their own tag. expectTag checks that tag
			// against the implicit one.
			any.header.expectTag(implicitTag);
			return any;
		}
	}
}
