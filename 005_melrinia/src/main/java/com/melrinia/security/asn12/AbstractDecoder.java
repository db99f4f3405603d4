package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Choice;
import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Codec whose accepted tags come from the checker choice, which subclasses fill in their
 * constructors.
 */
public abstract class AbstractDecoder implements Asn1Codec {

	/**
	 * Tags pool 
	 */
	protected final Asn1Choice checker;
	
	protected AbstractDecoder() {
		this.checker = new Asn1Choice();
	}

	@Override
	public final boolean accepts(Asn1Tag tag) {
		return checker.accepts(tag);
	}
	
	/**
	 * The tag argument is dropped and decoding always goes through decode(in), so an implicit tag
	 * cannot change how content is read.
	 */
	@Override
	public final Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws Asn1Exception, IOException
	{
		return decode(in);
	}
	
}
