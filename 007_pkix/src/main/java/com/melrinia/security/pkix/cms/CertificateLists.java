/*
 * Holds a set of CertificateList values on top of AbstractGenericASN1Set. Instances come either
 * from the public constructor, which starts empty, or from TEMPLATE's decode. That decode reads
 * the set with the inherited set template built from CertificateList.TEMPLATE and passes the
 * ASN1Set to the package-private constructor.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;
import com.melrinia.security.pkix.x509.CertificateList;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines the CertificateLists type.
 * 
 */
public class CertificateLists extends AbstractGenericASN1Set<CertificateList> {
	public static final ASN1Template TEMPLATE = new CertificateListsTemplate();

	/**
	 * Create empty CertificateLists.
	 */
	public CertificateLists() {
		super(CertificateLists.class);
	}

	// call from type of this class
	CertificateLists(ASN1Set asn1Set) {
		super(asn1Set, CertificateLists.class);
	}
	
	@Override
	public String toString()	
	{ 	return "CertificateLists [set=" + set + "]"; 	}
	

	static private final class CertificateListsTemplate 
	extends AbstractGenericASN1Set.AbstractGenericTemplate {
		public CertificateListsTemplate() {
			super( CertificateList.TEMPLATE ); 
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is) throws IOException, InvalidBERException {
			// The cast assumes the inherited set template yields an ASN1Set; any other result
			// raises a ClassCastException.
			final ASN1Set asn1Set =(ASN1Set)sett.decode(tag, is);
			// Uses the package constructor so the decoded set becomes this instance's content
			// directly.
			return new CertificateLists(asn1Set);
		}
	}
}
