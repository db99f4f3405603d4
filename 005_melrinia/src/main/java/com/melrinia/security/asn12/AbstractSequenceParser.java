package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.SequenceFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base parser for AbstractSequence types; the factory decodes each element with the given parser.
 */
public abstract class AbstractSequenceParser implements Asn1Codec {

	protected final SequenceFactory factory;

	protected AbstractSequenceParser(Asn1Codec parser) {
		this.factory = new SequenceFactory(parser);
	}

	/**
	 * Matches only AbstractSequence.TAG, the tag decode() supplies.
	 */
	@Override
	public final boolean accepts(Asn1Tag tag) {
		return AbstractSequence.TAG.equals(tag);
	}

	/**
	 * SEQUENCE 
	 */
	@Override
	public final Asn1Encodable decode(InputStream in) throws IOException, Asn1Exception {
		return decodeImplicit(AbstractSequence.TAG, in);
	}

	@Override
	public abstract Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws Asn1Exception, IOException;
	
}
