/*
 * Decodes a distribution point sequence, whose three elements are all optional, into a
 * DistributionPoint.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class DistributionPointTemplate
    extends SequenceParser
{
    public DistributionPointTemplate()
    {
        // The name sits under explicit tag 0, so it is wrapped in an explicit template here and
        // unwrapped in decode. Reasons and issuer are read directly under tags 1 and 2.
        ASN1Explicit.Template ext = ASN1Explicit.getTemplate( ASN1Tag.get( 0 ), DistributionPointName.TEMPLATE );
        template.addOptionalElement( ext );
        template.addOptionalElement( ASN1Tag.get( 1 ), ReasonFlags.TEMPLATE );
        template.addOptionalElement( ASN1Tag.get( 2 ), GeneralNames.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );
        ASN1Explicit tagged = (ASN1Explicit)elements.elementAt( 0 );
        // A missing tag 0 element gives null, which is checked before the content is unwrapped.
        DistributionPointName distributionPoint = tagged == null ? null
            : (DistributionPointName)tagged.getContent();
        ReasonFlags reasons = (ReasonFlags)elements.elementAt( 1 );
        GeneralNames names = (GeneralNames)elements.elementAt( 2 );

        try
        {
            return new DistributionPoint( distributionPoint, reasons, names );
        }
        catch ( Exception e )
        {
            // The constructor's rejection of a reasons-only point becomes a decoding error
            // carrying the same message, so callers see one exception type.
            throw new InvalidBERException( e.getMessage() );
        }
    }
}
