package com.melrinia.security.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes values of one ASN.1 type from their BER encoding.
 */
public interface ASN1Template
{
	/**
	 * Tells whether an encoding with this tag is a value of this template.
	 */
	boolean tagMatch(ASN1Tag tag);

	/**
	 * Reads one value with its own tag from the stream.
	 */
	ASN1Value decode(InputStream is) throws InvalidBERException, IOException;

	/**
	 * Reads one value encoded with the given implicit tag in place of its own.
	 */
	ASN1Value decode(ASN1Tag implicitTag, InputStream is) throws InvalidBERException, IOException;
}
