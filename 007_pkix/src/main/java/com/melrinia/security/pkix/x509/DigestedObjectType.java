/*
 * Enumerated value with three named constants, 0, 1 and 2, each tested by comparing int values.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Enumerated;

public class DigestedObjectType extends ASN1Enumerated
{
    public static final DigestedObjectType PUBLIC_KEY = new DigestedObjectType(0);
    public static final DigestedObjectType PUBLIC_KEY_CERT = new DigestedObjectType(1);
    public static final DigestedObjectType OTHER_OBJECT_TYPES = new DigestedObjectType(2);

    public DigestedObjectType(long i)
    {
        super(i);
    }

    public DigestedObjectType(ASN1Enumerated enumerated)
    {
        super(enumerated.getValue());
    }

    public int getResponseCode()
    {
        return this.intValue();
    }

    /**
     * Compares numbers rather than identity, so a new DigestedObjectType(0), or one built from a
     * decoded ASN1Enumerated with value 0, also reports true.
     */
    public boolean isPublicKey()
    {
        return (this.intValue() == PUBLIC_KEY.intValue()) ? true : false;
    }

    public boolean isPublicKeyCert()
    {
        return (this.intValue() == PUBLIC_KEY_CERT.intValue()) ? true : false;
    }

    public boolean isOtherObjectTypes()
    {
        return (this.intValue() == OTHER_OBJECT_TYPES.intValue()) ? true : false;
    }
}
