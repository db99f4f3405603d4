/*
 * Models one CRL distribution point whose three fields are all optional, and encodes them as a
 * sequence under context tags 0, 1 and 2. The constructor enforces that the reasons field never
 * stands alone. DistributionPointTemplate decodes these points, unwrapping the explicit tag 0
 * before it calls this constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.errors.PkixSimpleException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <pre>
 * DistributionPoint ::= SEQUENCE {
 *      distributionPoint       [0]     DistributionPointName OPTIONAL,
 *      reasons                 [1]     ReasonFlags OPTIONAL,
 *      cRLIssuer               [2]     GeneralNames OPTIONAL
 * }
 * </pre>
 *
 */
public class DistributionPoint
    extends SequenceEncodable
{
    public static final ASN1Decoder TEMPLATE = new DistributionPointTemplate();

    private final DistributionPointName distributionPointName;
    private ReasonFlags reasons;
    private GeneralNames cRLIssuer;

    public DistributionPoint( DistributionPointName distributionPointName,
        ReasonFlags reasons,
        GeneralNames cRLIssuer )
        throws PkixSimpleException
    {
        super( DistributionPoint.class );

        debug( "distrPoint = " + distributionPointName + ", reasons = " + reasons + ", names = " + cRLIssuer );

        // Only the case with reasons present and both the name and the issuer absent is rejected.
        // For example, (null, flags, null) throws, while (null, null, null) and (null, flags,
        // issuer) both pass.
        if ( reasons != null && distributionPointName == null && cRLIssuer == null )
        {
            throw new PkixSimpleException( "DistributionPoint MUST NOT consist of only the reasons field" );
        }

        this.distributionPointName = distributionPointName;
        this.reasons = reasons;
        this.cRLIssuer = cRLIssuer;
    }

    @Override
    public void encode( ASN1Tag tag,
        OutputStream os )
        throws IOException
    {
        ASN1Elements elements = new ASN1Elements();

        // Tag 0 is explicit because DistributionPointName is a CHOICE, whose own tag has to be
        // kept. Tags 1 and 2 replace the inner type's tag.
        elements.addOptionalExplicit( ASN1Tag.of( 0 ), this.distributionPointName );
        elements.addOptionalImplicit( ASN1Tag.of( 1 ), this.reasons );
        elements.addOptionalImplicit( ASN1Tag.of( 2 ), this.cRLIssuer );

        elements.encode( tag, os );
    }

    @Override
    public String toString()
    {
        return "DistributionPoint [distrPoint=" + this.distributionPointName
            + ", reasons=" + this.reasons + ", names=" + this.cRLIssuer + "]";
    }
}
