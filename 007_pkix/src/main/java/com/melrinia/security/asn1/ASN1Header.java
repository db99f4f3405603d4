package com.melrinia.security.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The identifier and length octets of one BER encoding. A length of {@link #INDEFINITE} marks the
 * indefinite form (contents end with the end-of-contents octets 00 00).
 */
public final class ASN1Header
{
	public static final long INDEFINITE = -1;

	/** The tag of the end-of-contents octets 00 00 that close an indefinite-length encoding. */
	public static final ASN1Tag END_OF_CONTENTS = new ASN1Tag(ASN1TagClass.UNIVERSAL, 0);

	/** The deepest nesting of indefinite-length encodings that is read. */
	private static final int MAX_DEPTH = 64;

	private final ASN1Tag tag;

	private final ASN1Form form;

	private final long length;

	public ASN1Header(ASN1Tag tag, ASN1Form form, long length)
	{
		this.tag = tag;
		this.form = form;
		this.length = length;
	}

	/**
	 * Reads a header from the stream.
	 */
	public ASN1Header(InputStream is) throws InvalidBERException, IOException
	{
		int first = readOctet(is);
		ASN1TagClass tagClass = ASN1TagClass.fromBits(first);
		form = (first & 0x20) != 0 ? ASN1Form.CONSTRUCTED : ASN1Form.PRIMITIVE;
		long num = first & 0x1F;
		// Tag number 31 in the low five bits means the number follows in base-128 groups, with the
		// high bit set on all but the last.
		if (num == 0x1F)
		{
			num = 0;
			int b;
			int groups = 0;
			do
			{
				b = readOctet(is);
				// At most 8 groups, 56 bits, so the number cannot overflow the long.
				if (++groups > 8)
				{
					throw new InvalidBERException("Tag number too large");
				}
				num = (num << 7) | (b & 0x7F);
			}
			while ((b & 0x80) != 0);
		}
		tag = new ASN1Tag(tagClass, num);

		int lb = readOctet(is);
		// Short form: lengths 0 to 127 are held in the octet itself.
		if (lb < 0x80)
		{
			length = lb;
		}
		else if (lb == 0x80)
		{
			// 0x80 is the indefinite form, allowed only for constructed encodings, whose contents
			// end at 00 00.
			if (form != ASN1Form.CONSTRUCTED)
			{
				throw new InvalidBERException("Indefinite length in primitive encoding");
			}
			length = INDEFINITE;
		}
		else
		{
			int n = lb & 0x7F;
			// Up to 4 length octets, so the long form holds at most 0xFFFFFFFF.
			if (n > 4 || n == 0x7F)
			{
				throw new InvalidBERException("Length too large: " + n + " length octets");
			}
			long len = 0;
			for (int i = 0; i < n; i++)
			{
				len = (len << 8) | readOctet(is);
			}
			// Lengths must fit an int, so 0x80000000 and above are rejected even with only 4
			// octets.
			if (len > Integer.MAX_VALUE)
			{
				throw new InvalidBERException("Length too large: " + len);
			}
			length = len;
		}
	}

	/**
	 * Reads a header from the stream.
	 */
	public static ASN1Header read(InputStream is) throws InvalidBERException, IOException
	{
		return new ASN1Header(is);
	}

	/**
	 * Reads the next header without consuming it: the stream must support mark and reset.
	 */
	public static ASN1Header readHeader(InputStream is) throws InvalidBERException, IOException
	{
		if (!is.markSupported())
		{
			throw new IOException("Stream does not support mark/reset");
		}
		// 16 octets cover the longest header read here: 1 + 8 tag octets and 1 + 4 length octets,
		// 14 in all.
		is.mark(16);
		try
		{
			return new ASN1Header(is);
		}
		finally
		{
			// Reset runs even when the header is invalid, so the stream is left at the header
			// either way.
			is.reset();
		}
	}

	public ASN1Tag getTag()
	{
		return tag;
	}

	public ASN1Form getForm()
	{
		return form;
	}

	/**
	 * The length of the contents, or {@link #INDEFINITE}.
	 */
	public long getLength()
	{
		return length;
	}

	public boolean isEndOfContents()
	{
		return tag.equals(END_OF_CONTENTS) && form == ASN1Form.PRIMITIVE && length == 0;
	}

	/**
	 * The identifier and length octets.
	 */
	public byte[] getEncoded()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			write(out);
		}
		catch (IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The length of the whole encoding (these octets and the contents), or {@link #INDEFINITE}.
	 */
	public long getEncodedLength()
	{
		// Example: a length of 300 with a low tag number takes 1 tag octet and 3 length octets (82
		// 01 2C), so 304 in all.
		return length == INDEFINITE ? INDEFINITE : getEncoded().length + length;
	}

	/**
	 * Checks the tag of this header.
	 */
	public void expectTag(ASN1Tag expected) throws InvalidBERException
	{
		if (!tag.equals(expected))
		{
			throw new InvalidBERException("Unexpected tag " + tag + ", expected " + expected);
		}
	}

	/**
	 * Checks the tag and the form of this header.
	 */
	public void expectTag(ASN1Tag expected, ASN1Form expectedForm) throws InvalidBERException
	{
		expectTag(expected);
		if (form != expectedForm)
		{
			throw new InvalidBERException("Unexpected " + form + " form for tag " + tag);
		}
	}

	/**
	 * Writes the identifier and length octets (definite form, or 0x80 for the indefinite form).
	 */
	public void write(OutputStream os) throws IOException
	{
		tag.write(form, os);
		writeLength(length, os);
	}

	static void writeLength(long length, OutputStream os) throws IOException
	{
		if (length == INDEFINITE)
		{
			os.write(0x80);
		}
		else if (length < 0x80)
		{
			os.write((int) length);
		}
		else
		{
			int n = 0;
			// n counts the octets of the length without leading zeros; a length of 0 never reaches
			// here.
			for (long v = length; v != 0; v >>>= 8)
			{
				n++;
			}
			os.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
			{
				os.write((int) (length >>> (8 * i)) & 0xFF);
			}
		}
	}

	/**
	 * Reads the contents that follow this header. In the indefinite form, the nested encodings up
	 * to the end-of-contents octets are returned whole (without the end-of-contents octets).
	 */
	public byte[] readContents(InputStream is) throws InvalidBERException, IOException
	{
		return readContents(is, 0);
	}

	private byte[] readContents(InputStream is, int depth) throws InvalidBERException, IOException
	{
		if (length != INDEFINITE)
		{
			return readOctets(is, length);
		}
		// Each indefinite encoding nested in another adds one to depth, which bounds the recursion
		// on deeply nested input.
		if (depth > MAX_DEPTH)
		{
			throw new InvalidBERException("Indefinite-length encodings nested too deep");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true)
		{
			ASN1Header inner = new ASN1Header(is);
			if (inner.isEndOfContents())
			{
				return out.toByteArray();
			}
			// Nested encodings are copied whole, headers included, so the returned octets can be
			// decoded again as a series of encodings.
			inner.copyElement(is, out, depth + 1);
		}
	}

	private void copyElement(InputStream is, OutputStream out, int depth) throws InvalidBERException, IOException
	{
		write(out);
		out.write(readContents(is, depth));
		// readContents dropped the end-of-contents octets of this indefinite encoding; writing
		// them back keeps the copy a valid encoding.
		if (length == INDEFINITE)
		{
			out.write(0);
			out.write(0);
		}
	}

	/**
	 * Reads one whole encoding (header and contents) from the stream, as it stands.
	 */
	public static byte[] readElement(InputStream is) throws InvalidBERException, IOException
	{
		ASN1Header hdr = new ASN1Header(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For an indefinite element the result ends with 00 00, unlike the result of readContents.
		hdr.copyElement(is, out, 0);
		return out.toByteArray();
	}

	static byte[] readOctets(InputStream is, long length) throws InvalidBERException, IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Read in chunks, so that a false large length fails at the end of data and not with a
		// large allocation.
		byte[] chunk = new byte[(int) Math.min(length, 8192)];
		long remaining = length;
		while (remaining > 0)
		{
			// read may return fewer octets than asked for; the loop continues until all arrive or
			// the data ends.
			int n = is.read(chunk, 0, (int) Math.min(remaining, chunk.length));
			if (n < 0)
			{
				throw new InvalidBERException("Unexpected end of data: " + remaining + " of " + length
					+ " content octets missing");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private static int readOctet(InputStream is) throws InvalidBERException, IOException
	{
		int b = is.read();
		if (b < 0)
		{
			throw new InvalidBERException("Unexpected end of data");
		}
		return b;
	}

	@Override
	public String toString()
	{
		return "ASN1Header " + tag + " " + form + " length " + (length == INDEFINITE ? "indefinite" : String.valueOf(length));
	}
}
