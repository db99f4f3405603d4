/*
 * Base for ASN.1 values that log through Loggable and derive encoding, equality and hashing from
 * the subclass's encode(tag, out). The untagged encode writes under getTag(), and encode() builds
 * the byte array through Asn1Util, so every byte-level result rests on those two abstract methods.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.core.logging.Loggable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Abstract class for {@link ASN1Value implementation}
 */
public abstract class AbstractEncodable extends Loggable implements ASN1Value {

	protected AbstractEncodable(Class clazz) {
		super(clazz);
	}
	
	@Override
	public abstract ASN1Tag getTag(); 

	@Override
	public final byte[] encode() {
		return Asn1Util.encode(this);
	}

	@Override
	public void encode(OutputStream out) throws IOException {
		encode(getTag(), out);
	}

	@Override
	public abstract void encode(ASN1Tag tag, OutputStream out) throws IOException;

	/**
	 * Equality compares full encodings, so any ASN1Value with identical bytes is equal, even
	 * one of another class.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ASN1Value)) return false;
		ASN1Value that = (ASN1Value) other;
		return Arrays.equals(Asn1Util.encode(this), Asn1Util.encode(that));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Derived from the same full encoding as equals, so equal values hash alike; for example,
		// a byte-array hash h gives 31 * 1 + h. Each call encodes the value again.
		result = prime * result + Arrays.hashCode(Asn1Util.encode(this));
		return result;
	}
}
