package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;

/**
 * OID константы полей сертификата
 *
 */
public final class OidCert {

	
	/**
	 * Private so that no instance can be created; every member is static.
	 */
	private OidCert(){
		
	}
	
    public static final ASN1ObjectIdentifier PKIX_CERT_COMMON_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 3 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_SURNAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 4 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_SERIAL_NUMBER =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 5 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_COUNTRY_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 6 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_LOCALITY_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 7 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_STATE_OR_PROVINCE_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 8 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_ORGANIZATION_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 10 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_ORGANIZATIONAL_UNIT_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 11 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_TITLE =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 12 });
    
    public static final ASN1ObjectIdentifier PKIX_CERT_GIVEN_NAME =
            new ASN1ObjectIdentifier(new long[] { 2, 5, 4, 42 });
}
