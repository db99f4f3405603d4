/*
 * Holds a set of Attribute values on top of AbstractGenericASN1Set, with a shared TEMPLATE whose
 * decode lets the inherited set template read the elements. The template then wraps the resulting
 * ASN1Set through the package-private constructor.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;
import com.melrinia.security.pkix.primitive.Attribute;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines the Attributes type.
 * 
 */
public class Attributes extends AbstractGenericASN1Set<Attribute> {
	
	public static final ASN1Template TEMPLATE = new AttributesTemplate();	
	
	/**
	 * Construct an empty Attributes
	 */
	public Attributes() {
		super(Attributes.class);
	}
	
	// call from type of this class
	Attributes(ASN1Set asn1Set) {
		super(asn1Set, Attributes.class);
	}
	
	@Override
	public String toString()	
	{	return "Attributes [set=" + set + "]"; 	}
	
	static private final class AttributesTemplate 
	extends AbstractGenericASN1Set.AbstractGenericTemplate {
		public AttributesTemplate()	{
			super(Attribute.TEMPLATE); 
		}
	
		public final ASN1Value decode(ASN1Tag tag, InputStream is)	throws IOException, InvalidBERException {
			// The cast assumes the inherited set template yields an ASN1Set; any other result
			// raises a ClassCastException.
			final ASN1Set asn1Set = (ASN1Set)sett.decode(tag, is);
			// Hands the decoded set straight to the package constructor, so no empty instance is
			// built first.
			return new Attributes(asn1Set);
		}
	}
}
