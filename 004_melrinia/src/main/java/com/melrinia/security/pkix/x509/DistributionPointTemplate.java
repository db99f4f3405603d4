package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TaggedObject;
import com.melrinia.security.asn1.ASN1TaggedTemplate;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class DistributionPointTemplate
    extends SequenceParser
{
    public DistributionPointTemplate()
    {
        // Only [0] is explicit and optional; [1] and [2] are added by tag and may be absent.
        ASN1TaggedTemplate ext = ASN1TaggedObject.template( ASN1Tag.of( 0 ), DistributionPointName.TEMPLATE );
        template.addOptional( ext );
        template.add( ASN1Tag.of( 1 ), ReasonFlags.TEMPLATE );
        template.add( ASN1Tag.of( 2 ), GeneralNames.TEMPLATE );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        ASN1Elements elements = super.parseSequence( tag, is );
        ASN1TaggedObject tagged = (ASN1TaggedObject)elements.get( 0 );
        DistributionPointName distributionPoint = tagged == null ? null
            : (DistributionPointName)tagged.getObject();
        ReasonFlags reasons = (ReasonFlags)elements.get( 1 );
        GeneralNames names = (GeneralNames)elements.get( 2 );

        try
        {
            return new DistributionPoint( distributionPoint, reasons, names );
        }
        catch ( Exception e )
        {
            throw new ASN1ParseException( e.getMessage() );
        }
    }
}
