package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SetFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base parser for AbstractSet types; the factory decodes each element with the given parser.
 */
public abstract class AbstractSetParser implements Asn1Codec {

	protected final SetFactory factory;

	protected AbstractSetParser(Asn1Codec parser) {
		this.factory = new SetFactory(parser);
	}

	/**
	 * Matches only AbstractSet.TAG, the tag decode() supplies.
	 */
	@Override
	public final boolean accepts(Asn1Tag tag) {
		return AbstractSet.TAG.equals(tag);
	}

	@Override
	public final Asn1Encodable decode(InputStream in) throws IOException, Asn1Exception {
		return decodeImplicit(AbstractSet.TAG, in);
	}

	@Override
	public abstract Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws Asn1Exception, IOException;
	
}
