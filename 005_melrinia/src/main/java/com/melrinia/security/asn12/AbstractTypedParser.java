/*
 * Base for parsers of fixed-layout structures. Subclass constructors append one field template per
 * position to decoders, and decodeFields decodes the input as a sequence whose elements follow
 * that same order. Tag matching and untagged decoding both use PrimitiveEncodable.TAG.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractTypedParser implements ASN1Template {

	protected final ASN1Sequence.Template decoders;
	
	protected AbstractTypedParser() {
		this.decoders = new ASN1Sequence.Template();
	}
	
	@Override
	public final boolean tagMatch(ASN1Tag tag) {
		return PrimitiveEncodable.TAG.equals(tag);
	}

	@Override
	public final ASN1Value decode(InputStream in) throws IOException, InvalidBERException {
		return decode(PrimitiveEncodable.TAG, in);
	}
	
	/**
	 * The cast assumes the decoder set produces a ASN1Sequence.
	 */
	protected final ASN1Sequence decodeFields(ASN1Tag tag, InputStream in) 
		throws IOException, InvalidBERException 
	{
		// Subclasses read fields by index, so each index they cast must match the order of the
		// addElement calls in their constructor.
		return (ASN1Sequence) decoders.decode(tag, in);
	}
	
	@Override
	public abstract ASN1Value decode(ASN1Tag tag, InputStream in)
			throws InvalidBERException, IOException;

}
