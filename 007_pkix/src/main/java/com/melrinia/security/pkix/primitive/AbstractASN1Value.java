package com.melrinia.security.pkix.primitive;

import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.pkix.log.DebugLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * <p>
 * Base class for internal ASN1Value classes. 
 * </p>
 * <p>
 * This class provides default implementation for ASN1Value.encode(), ASN1Value.equals(Object)
 * and ASN1Value.hashCode(). To use these methods correctly, classes inheriting
 * this one must provide ASN1Value.getTag() and ASN1Value.encode(ASN1Tag, OutputStream) methods.
 * </p>
 */
public abstract class AbstractASN1Value extends DebugLogger implements ASN1Value
{
	protected AbstractASN1Value(Class<?> myclass)
	{
		super(myclass);
	}

	@Override
	public abstract ASN1Tag getTag();

	@Override
	public byte[] encode()
	{
		return ASN1Util.encode(this);
	}

	@Override
	public void encode(OutputStream os) throws IOException
	{
		encode(getTag(), os);
	}

	@Override
	public abstract void encode(ASN1Tag impltag, OutputStream os) throws IOException;

	@Override
	public boolean equals(Object obj)
	{
		// Equality compares encodings, so values of different classes with identical bytes are
		// equal.
		if (!(obj instanceof ASN1Value)) return false;

		ASN1Value that = (ASN1Value)obj;

		return Arrays.equals(ASN1Util.encode(this), ASN1Util.encode(that));
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		byte[] encoded = ASN1Util.encode(this);
		// Consistent with equals, since equal encodings give equal hashes: 31 * 1 +
		// Arrays.hashCode(encoded). A mutable subclass changes its hash whenever its contents
		// change.
		result = prime * result + Arrays.hashCode(encoded);
		return result;
	}
}
