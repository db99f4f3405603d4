/*
 * Maps the three certificate versions to their displayed numbers 1 to 3 and to their encoded
 * INTEGER values 0 to 2, and converts in both directions.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ParseException;

/**
 * <pre>
 * Version ::= INTEGER  {  v1(0), v2(1), v3(2)  }
 * </pre>
 * Used in {@link TBSCertificate}.
 *
 */
public enum Version
{
    /**
     * Each constant pairs the displayed number with an encoded value one lower, so v3 is written
     * as 2.
     */
    v1( 1, 0 ), v2( 2, 1 ), v3( 3, 2 );

    private int versionNumber;
    private int encodedValue;

    Version( int versionNumber, int encodedValue )
    {
        this.versionNumber = versionNumber;
        this.encodedValue = encodedValue;
    }

    public final ASN1Integer toAsn1Integer()
    {
        return new ASN1Integer( this.encodedValue );
    }

    public final int getVersionNumber()
    {
        return this.versionNumber;
    }

    public static Version fromAsn1Integer( ASN1Integer ver )
        throws ASN1ParseException
    {
        // Any value outside 0 to 2 is rejected. For example, 3 throws rather than being treated as
        // a later version.
        switch ( ver.intValue() )
        {
            case 0:
                return v1;
            case 1:
                return v2;
            case 2:
                return v3;
            default:
                throw new ASN1ParseException( "Unrecognized version number" );
        }
    }
}
