package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An ASN.1 tag: a tag class and a tag number. Immutable.
 */
public final class ASN1Tag
{
	public static final ASN1TagClass UNIVERSAL = ASN1TagClass.UNIVERSAL;

	public static final ASN1TagClass APPLICATION = ASN1TagClass.APPLICATION;

	public static final ASN1TagClass CONTEXT = ASN1TagClass.CONTEXT_SPECIFIC;

	public static final ASN1TagClass PRIVATE = ASN1TagClass.PRIVATE;

	/** The context-specific tags [0] ... [31], shared so that they can be compared by identity. */
	private static final ASN1Tag[] CONTEXT_TAGS = new ASN1Tag[32];

	static
	{
		for (int i = 0; i < CONTEXT_TAGS.length; i++)
		{
			CONTEXT_TAGS[i] = new ASN1Tag(ASN1TagClass.CONTEXT_SPECIFIC, i);
		}
	}

	private final ASN1TagClass tagClass;

	private final long num;

	public ASN1Tag(ASN1TagClass tagClass, long num)
	{
		// A tag needs a class and a non-negative number.
		if (tagClass == null || num < 0)
		{
			throw new IllegalArgumentException("Invalid tag: " + tagClass + " " + num);
		}
		this.tagClass = tagClass;
		this.num = num;
	}

	/**
	 * Returns the context-specific tag [num].
	 */
	public static ASN1Tag get(long num)
	{
		if (num >= 0 && num < CONTEXT_TAGS.length)
		{
			return CONTEXT_TAGS[(int) num];
		}
		return new ASN1Tag(ASN1TagClass.CONTEXT_SPECIFIC, num);
	}

	public long getNum()
	{
		return num;
	}

	/**
	 * Writes the identifier octets of this tag with the given form.
	 */
	public void write(ASN1Form form, OutputStream os) throws IOException
	{
		int first = tagClass.getBits() | form.getBits();
		// Numbers 0 to 30 fit the low five bits; 31 there marks the high-number form.
		if (num < 31)
		{
			os.write(first | (int) num);
			return;
		}
		os.write(first | 0x1F);
		// High tag numbers: base-128, most significant group first, 0x80 on all but the last.
		byte[] buf = new byte[10];
		// Example: 201 is 1 × 128 + 73, written as the 0x1F-marked first octet, then 81 49. Ten
		// groups cover the 63 bits of a non-negative long.
		int n = 0;
		long v = num;
		do
		{
			buf[n++] = (byte) (v & 0x7F);
			v >>>= 7;
		}
		while (v != 0);
		while (n > 1)
		{
			os.write((buf[--n] & 0x7F) | 0x80);
		}
		os.write(buf[0]);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof ASN1Tag))
		{
			return false;
		}
		ASN1Tag that = (ASN1Tag) obj;
		return tagClass == that.tagClass && num == that.num;
	}

	@Override
	public int hashCode()
	{
		// Folds both halves of the long number into the hash, consistent with equals on class and
		// number.
		return tagClass.hashCode() * 31 + (int) (num ^ (num >>> 32));
	}

	@Override
	public String toString()
	{
		return "[" + tagClass + " " + num + "]";
	}
}
