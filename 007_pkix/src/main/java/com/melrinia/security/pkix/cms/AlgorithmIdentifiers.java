/*
 * Holds a set of AlgorithmIdentifier values on top of AbstractGenericASN1Set, together with a
 * shared TEMPLATE that turns a tag and input stream into an AlgorithmIdentifiers. The template is
 * built from AlgorithmIdentifier.TEMPLATE, and its decode wraps the ASN1Set read by the inherited
 * set template in a new instance.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;

public class AlgorithmIdentifiers extends AbstractGenericASN1Set<AlgorithmIdentifier>
{	
	static final public ASN1Template TEMPLATE = new AlgorithmIdentifiersTemplate();
	
	public AlgorithmIdentifiers()
	{
		super(AlgorithmIdentifiers.class);		
	}
	
	@Override
	public String toString()
	{ return "AlgorithmIdentifiers [set=" + set + "]"; }
	
	static private final class AlgorithmIdentifiersTemplate 
	extends AbstractGenericASN1Set.AbstractGenericTemplate
	{		
		public AlgorithmIdentifiersTemplate()
		{
			super(AlgorithmIdentifier.TEMPLATE);			
		}

		final public ASN1Value decode(ASN1Tag tag, InputStream is)
		throws IOException, InvalidBERException {
			// The result of the inherited set template is cast to ASN1Set, so any other decoded
			// type fails with a ClassCastException.
			ASN1Set set = (ASN1Set)sett.decode(tag, is);
			AlgorithmIdentifiers algorithmIdentifiers = new AlgorithmIdentifiers();
			// No constructor here accepts an ASN1Set, so the decoded set is assigned to the
			// inherited field of a freshly built, empty instance.
			algorithmIdentifiers.set = set;
			return algorithmIdentifiers;
		}		
	}
}
