package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.core.logging.Loggable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Abstract class for {@link Asn1Encodable implementation}
 */
public abstract class AbstractEncodable extends Loggable implements Asn1Encodable {

	/**
	 * clazz is handed to Loggable to name the source of debug output.
	 */
	protected AbstractEncodable(Class clazz) {
		super(clazz);
	}
	
	@Override
	public abstract Asn1Tag getTag(); 

	/**
	 * Encoding is rebuilt on every call, so callers should not expect the same array instance
	 * twice.
	 */
	@Override
	public final byte[] getEncoded() {
		return Asn1Util.encode(this);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		writeWithTag(getTag(), out);
	}

	@Override
	public abstract void writeWithTag(Asn1Tag tag, OutputStream out) throws IOException;

	/**
	 * Equality compares full encodings, so any Asn1Encodable with identical bytes is equal, even
	 * one of another class.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Asn1Encodable)) return false;
		Asn1Encodable that = (Asn1Encodable) other;
		return Arrays.equals(Asn1Util.encode(this), Asn1Util.encode(that));
	}

	/**
	 * Consistent with equals because both hash and compare the same encoded bytes; every call
	 * re-encodes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(Asn1Util.encode(this));
		return result;
	}
}
