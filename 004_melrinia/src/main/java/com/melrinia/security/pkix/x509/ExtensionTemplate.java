package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a {@link QCStatement}: an object identifier followed by optional information of any type.
 */
final class ExtensionTemplate
    extends SequenceParser
{
    public ExtensionTemplate()
    {
        template.add( ASN1ObjectIdentifier.DECODER );
        template.addOptional( ASN1Any.DECODER );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        // The template holds the object identifier and then an optional element of any type.
        ASN1Elements elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)elements.get( 0 );
        // Index 1 is read even when the optional element is absent.
        ASN1Any statementInfo = (ASN1Any)elements.get( 1 );

        QCStatement qcStatement = new QCStatement( oid );
        qcStatement.setStatementInfo( statementInfo );

        return qcStatement;
    }
}
