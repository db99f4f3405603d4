/*
 * Adapts ASN1Template for decoders whose accepted tags are collected in an Asn1Choice. Tag
 * matching goes to that choice, which starts empty for subclasses to fill, and tagged decoding
 * drops the tag and calls the subclass's untagged decode.
 */
package com.melrinia.security.asn12;


import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.Asn1Choice;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractDecoder implements ASN1Template {

	/**
	 * Tags pool 
	 */
	protected final Asn1Choice checker;
	
	protected AbstractDecoder() {
		this.checker = new Asn1Choice();
	}

	@Override
	public final boolean tagMatch(ASN1Tag tag) {
		return checker.tagMatch(tag);
	}
	
	@Override
	public final ASN1Value decode(ASN1Tag tag, InputStream in)
			throws InvalidBERException, IOException
	{
		return decode(in);
	}
	
}
