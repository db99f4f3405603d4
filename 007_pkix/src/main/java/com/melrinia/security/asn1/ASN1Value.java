package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A value that can be encoded in ASN.1 (DER).
 */
public interface ASN1Value
{
	/**
	 * The tag this value is encoded with when no implicit tag is given.
	 */
	ASN1Tag getTag();

	void encode(OutputStream os) throws IOException;

	/**
	 * Encodes the value with the given tag in place of its own (implicit tagging).
	 */
	void encode(ASN1Tag implicitTag, OutputStream os) throws IOException;

	/**
	 * Returns the DER encoding of this value.
	 */
	default byte[] encode()
	{
		// Wraps any IOException from encode(OutputStream) in an UncheckedIOException, so callers
		// need no catch.
		return ASN1Util.encode(this);
	}
}
