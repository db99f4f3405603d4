/*
 * Gives encoded values a shared base: subclasses supply their tag and an encode that takes an
 * implicit tag, and encode(OutputStream) applies their own tag. equals and hashCode both work on
 * the full encoding under the own tag, so they agree.
 */
package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of values written by their own encode(ASN1Tag, OutputStream); equality and hash code follow
 * the encoding.
 */
public abstract class AbstractASN1Primitive implements ASN1Value
{
	public AbstractASN1Primitive()
	{
	}

	@Override
	public abstract ASN1Tag getTag();

	@Override
	public abstract void encode(ASN1Tag implicitTag, OutputStream os) throws IOException;

	@Override
	public void encode(OutputStream os) throws IOException
	{
		encode(getTag(), os);
	}

	@Override
	public byte[] encode()
	{
		return ASN1Util.encode(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof ASN1Value))
		{
			return false;
		}
		// Any ASN1Value with identical bytes is equal, whatever its class, while the same contents
		// under another tag are not. Both sides are encoded again on each call.
		return Arrays.equals(encode(), ASN1Util.encode((ASN1Value) obj));
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(encode());
	}
}
