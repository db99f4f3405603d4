/*
 * Decodes a reason-flags bit string by delegating to the plain BIT STRING decoder and wrapping the
 * result in ReasonFlags.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;

import java.io.IOException;
import java.io.InputStream;

final class ReasonFlagsTemplate
    implements ASN1Template
{
    private final ASN1Template bitStringTemplate;

    public ReasonFlagsTemplate()
    {
        this.bitStringTemplate = ASN1BitString.DECODER;
    }

    @Override
    public final boolean tagMatch( ASN1Tag tag )
    {
        // Matches only the universal BIT STRING tag, which ReasonFlags.TAG reuses.
        return ReasonFlags.TAG.equals( tag );
    }

    @Override
    public final ASN1Value decode( InputStream is )
        throws InvalidBERException, IOException
    {
        return decode( ReasonFlags.TAG, is );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        // The caller's tag is handed to the bit string decoder unchanged, which lets an implicitly
        // tagged field be read under its context tag.
        ASN1BitString bitString = (ASN1BitString)
            this.bitStringTemplate.decode( tag, is );
        return new ReasonFlags( bitString );
    }
}
