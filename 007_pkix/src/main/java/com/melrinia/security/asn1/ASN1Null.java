/*
 * Represents the NULL value, whose encoding has a header and no contents. Encoding writes a
 * primitive encoding with zero contents octets under the given tag. The template reads a primitive
 * encoding and accepts it only if the contents are empty.
 */
package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ASN.1 NULL: no contents.
 */
public class ASN1Null extends AbstractASN1Primitive
{
	public static final ASN1Tag TAG = new ASN1Tag(ASN1TagClass.UNIVERSAL, 5);

	public static final ASN1Template TEMPLATE = new Template();

	public ASN1Null()
	{
	}

	@Override
	public ASN1Tag getTag()
	{
		return TAG;
	}

	@Override
	public void encode(ASN1Tag implicitTag, OutputStream os) throws IOException
	{
		// Under the universal tag 5 this gives the two octets 05 00.
		ASN1Util.writePrimitive(implicitTag, new byte[0], os);
	}

	@Override
	public String toString()
	{
		return "NULL";
	}

	public static class Template implements ASN1Template
	{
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
			byte[] c = ASN1Util.readPrimitive(implicitTag, is);
			// A matching tag is not enough: any contents octet makes the encoding invalid.
			if (c.length != 0)
			{
				throw new InvalidBERException("NULL of length " + c.length);
			}
			return new ASN1Null();
		}
	}
}
