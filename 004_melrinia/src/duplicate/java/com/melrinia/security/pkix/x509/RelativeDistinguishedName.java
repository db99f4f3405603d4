/*
 * Wraps the non-empty SET of attribute assertions that forms one name component. The
 * package-private constructor is called from RelativeDistinguishedNameTemplate after that template
 * has rejected an empty set.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.pkix.asn1.SingleValueEncodable;

/**
 * @see Name
 *
 */
public class RelativeDistinguishedName
    extends SingleValueEncodable
{
    public static final ASN1Decoder TEMPLATE = new RelativeDistinguishedNameTemplate();

    RelativeDistinguishedName( ASN1Set avas )
    {
        super( avas, RelativeDistinguishedName.class );
    }

    @Override
    public String toString()
    {
        return "RDN [avas=" + this.value + "]";
    }
}
