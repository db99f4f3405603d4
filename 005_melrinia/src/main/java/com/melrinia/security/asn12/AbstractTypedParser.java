package com.melrinia.security.asn12;

import com.melrinia.security.asn1.Asn1Codec;
import com.melrinia.security.asn1.Asn1Encodable;
import com.melrinia.security.asn1.Asn1Exception;
import com.melrinia.security.asn1.Asn1Tag;
import com.melrinia.security.asn1.CipherParams;
import com.melrinia.security.asn1.SecureEnvelope;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base parser for PrimitiveEncodable types; subclasses register field decoders in constructor
 * order, which must match the encoding order.
 */
public abstract class AbstractTypedParser implements Asn1Codec {

	protected final CipherParams decoders;
	
	protected AbstractTypedParser() {
		this.decoders = new CipherParams();
	}
	
	/**
	 * Only the shared TAG is accepted, matching PrimitiveEncodable.getTag().
	 */
	@Override
	public final boolean accepts(Asn1Tag tag) {
		return PrimitiveEncodable.TAG.equals(tag);
	}

	@Override
	public final Asn1Encodable decode(InputStream in) throws IOException, Asn1Exception {
		return decodeImplicit(PrimitiveEncodable.TAG, in);
	}
	
	/**
	 * The cast assumes the decoder set produces a SecureEnvelope.
	 */
	protected final SecureEnvelope decodeFields(Asn1Tag tag, InputStream in) 
		throws IOException, Asn1Exception 
	{
		return (SecureEnvelope) decoders.decode(tag, in);
	}
	
	@Override
	public abstract Asn1Encodable decodeImplicit(Asn1Tag tag, InputStream in)
			throws Asn1Exception, IOException;

}
