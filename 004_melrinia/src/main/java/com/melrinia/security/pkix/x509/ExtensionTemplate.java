/*
 * Decodes a sequence of an object identifier followed by optional information of any type, and
 * returns it as a QCStatement.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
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
        template.addElement( ASN1ObjectIdentifier.DECODER );
        // The information element may be absent; in that case index 1 holds nothing and
        // setStatementInfo receives null.
        template.addOptionalElement( ASN1Any.TEMPLATE );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );

        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier)elements.elementAt( 0 );
        // The cast to ASN1Any matches the ANY template registered for this position in the
        // constructor.
        ASN1Any statementInfo = (ASN1Any)elements.elementAt( 1 );

        QCStatement qcStatement = new QCStatement( oid );
        qcStatement.setStatementInfo( statementInfo );

        return qcStatement;
    }
}
