/*
 * Holds a set of Certificate values on top of AbstractGenericASN1Set, with a shared TEMPLATE built
 * from Certificate.TEMPLATE. Decoding reads the set through the inherited set template and wraps
 * it with the package-private constructor. The public constructor starts empty.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;
import com.melrinia.security.pkix.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines the CertificateSet type.
 * 
 *
 * 
 */
public class CertificateSet 
extends AbstractGenericASN1Set<Certificate>
{		
	static final public ASN1Template TEMPLATE = new CertificateSetTemplate();
	
	public CertificateSet()
	{
		super(CertificateSet.class);		
	}
	
	/**
	 * Package-private; the template's decode uses it to wrap an already decoded set.
	 */
	CertificateSet(ASN1Set set)
	{
		super(set, CertificateSet.class);		
	}
		
	@Override
	public String toString()
	{ return "ExtCertAndCerts [set=" + set + "]"; }
	
	static private final class CertificateSetTemplate 
	extends AbstractGenericASN1Set.AbstractGenericTemplate
	{		
		public CertificateSetTemplate()
		{
			super(Certificate.TEMPLATE);			
		}
		
		final public ASN1Value decode(ASN1Tag tag, InputStream is)
		throws IOException, InvalidBERException {
			// The cast assumes the inherited set template yields an ASN1Set; any other result
			// raises a ClassCastException.
			final ASN1Set asn1Set = (ASN1Set)sett.decode(tag, is);
			return new CertificateSet(asn1Set);
		}		
	}	
}
