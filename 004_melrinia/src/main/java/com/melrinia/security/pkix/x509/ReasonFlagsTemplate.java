package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a BIT STRING into ReasonFlags, under the universal BIT STRING tag or under any tag
 * passed in.
 */
final class ReasonFlagsTemplate
    implements ASN1Decoder
{
    private final ASN1Decoder bitStringTemplate;

    public ReasonFlagsTemplate()
    {
        this.bitStringTemplate = ASN1BitString.DECODER;
    }

    @Override
    public final boolean supports( ASN1Tag tag )
    {
        return ReasonFlags.TAG.equals( tag );
    }

    @Override
    public final ASN1Encodable decode( InputStream is )
        throws ASN1ParseException, IOException
    {
        // Without a tag the universal BIT STRING tag is assumed, which is also the tag supports
        // accepts.
        return decode( ReasonFlags.TAG, is );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        // The given tag is passed to the bit string decoder, so an implicit context tag such as
        // [1] in DistributionPoint also works here.
        ASN1BitString bitString = (ASN1BitString)
            this.bitStringTemplate.decode( tag, is );
        return new ReasonFlags( bitString );
    }
}
