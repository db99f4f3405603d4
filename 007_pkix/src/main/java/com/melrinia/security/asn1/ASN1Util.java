package com.melrinia.security.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Encoding to and decoding from byte arrays, and the reading and writing of tag-length-contents
 * that the types of this package share.
 */
public final class ASN1Util
{
	private ASN1Util()
	{
	}

	/**
	 * Returns the encoding of the value with its own tag.
	 */
	public static byte[] encode(ASN1Value value)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			value.encode(bos);
		}
		catch (IOException e)
		{
			// A ByteArrayOutputStream does not fail; only a value's own encoder can.
			throw new UncheckedIOException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Returns the encoding of the value with the given implicit tag.
	 */
	public static byte[] encode(ASN1Tag implicitTag, ASN1Value value)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try
		{
			value.encode(implicitTag, bos);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Decodes one value with the template from the encoding.
	 */
	public static ASN1Value decode(ASN1Template template, byte[] encoded) throws InvalidBERException
	{
		// Null input is reported as a decoding error, so callers handle a single checked
		// exception.
		if (encoded == null)
		{
			throw new InvalidBERException("No data to decode");
		}
		try
		{
			return template.decode(new ByteArrayInputStream(encoded));
		}
		catch (IOException e)
		{
			// Any IOException from the reader becomes a decoding error, with the cause kept.
			throw new InvalidBERException("Error reading encoding: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the contents of a primitive encoding with the expected tag.
	 */
	static byte[] readPrimitive(ASN1Tag expected, InputStream is) throws InvalidBERException, IOException
	{
		ASN1Header hdr = new ASN1Header(is);
		hdr.expectTag(expected, ASN1Form.PRIMITIVE);
		return hdr.readContents(is);
	}

	/**
	 * Reads the contents of a constructed encoding with the expected tag.
	 */
	static byte[] readConstructed(ASN1Tag expected, InputStream is) throws InvalidBERException, IOException
	{
		ASN1Header hdr = new ASN1Header(is);
		hdr.expectTag(expected, ASN1Form.CONSTRUCTED);
		return hdr.readContents(is);
	}

	/**
	 * Reads the contents of a string type, which BER allows in primitive form or constructed from
	 * primitive segments of the universal type (segmentTag), joined in order.
	 */
	static byte[] readString(ASN1Tag expected, ASN1Tag segmentTag, InputStream is) throws InvalidBERException, IOException
	{
		ASN1Header hdr = new ASN1Header(is);
		// Only the tag is checked here; the form decides below whether the contents are taken
		// whole or joined from segments.
		hdr.expectTag(expected);
		byte[] contents = hdr.readContents(is);
		if (hdr.getForm() == ASN1Form.PRIMITIVE)
		{
			return contents;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(contents);
		// Each segment must be a full encoding with the universal tag; the recursion also accepts
		// constructed segments, nested to any depth.
		while (in.available() > 0)
		{
			out.write(readString(segmentTag, segmentTag, in));
		}
		return out.toByteArray();
	}

	/**
	 * Writes a primitive encoding.
	 */
	static void writePrimitive(ASN1Tag tag, byte[] contents, OutputStream os) throws IOException
	{
		// The header needs the contents length first, so the contents are built in full before
		// writing, which gives the definite form.
		new ASN1Header(tag, ASN1Form.PRIMITIVE, contents.length).write(os);
		os.write(contents);
	}

	/**
	 * Writes a constructed encoding in the definite form.
	 */
	static void writeConstructed(ASN1Tag tag, byte[] contents, OutputStream os) throws IOException
	{
		new ASN1Header(tag, ASN1Form.CONSTRUCTED, contents.length).write(os);
		os.write(contents);
	}

	/**
	 * Returns null for null, so optional fields can be copied without a check.
	 */
	static byte[] copy(byte[] data)
	{
		return data == null ? null : data.clone();
	}
}
