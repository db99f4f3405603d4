/*
 * Decodes the to-be-signed part of a certificate field by field and builds a TBSCertificate. The
 * constructor registers one decoder per field in schema order, and decode reads the parsed
 * sequence at the same positions 0 to 9. Reordering or inserting a registration therefore shifts
 * every later index. Required fields go through the TBSCertificate constructor, which checks them
 * for null, while the three optional fields are set afterwards and may be null.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class TBSCertificateTemplate
    extends SequenceParser
{
    public TBSCertificateTemplate()
    {
        // version [0] EXPLICIT Version DEFAULT v1,
        ASN1Explicit.Template tageedVersion = ASN1Explicit
            .getTemplate( ASN1Tag.get( 0 ), ASN1Integer.DECODER );
        // A default of v1 wrapped in explicit tag 0 is supplied with the version element, because
        // the field is DEFAULT v1 and may be left out of the encoding.
        ASN1Explicit defaultVer = new ASN1Explicit( ASN1Tag.get( 0 ), Version.v1.getASNValue() );
        template.addElement( tageedVersion, defaultVer );
        // serialNumber CertificateSerialNumber,
        template.addElement( ASN1Integer.DECODER );
        // signature AlgorithmIdentifier,
        template.addElement( AlgorithmIdentifier.TEMPLATE );
        // issuer Name,
        template.addElement( Name.TEMPLATE );
        // validity Validity,
        template.addElement( Validity.TEMPLATE );
        // subject Name,
        template.addElement( Name.TEMPLATE );
        // subjectPublicKeyInfo SubjectPublicKeyInfo
        template.addElement( SubjectPublicKeyInfo.TEMPLATE );
        // issuerUniqueID [1] IMPLICIT UniqueIdentifier OPTIONAL,
        template.addOptionalElement( ASN1Tag.get( 1 ), ASN1BitString.DECODER );
        // subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
        template.addOptionalElement( ASN1Tag.get( 2 ), ASN1BitString.DECODER );
        // extensions [3] EXPLICIT Extensions OPTIONAL
        template.addOptionalElement( new ASN1Explicit.Template( ASN1Tag.get( 3 ), Extensions.TEMPLATE ) );
    }

    @Override
    public final ASN1Value decode( ASN1Tag tag,
        InputStream is )
        throws InvalidBERException, IOException
    {
        ASN1Sequence elements = super.parseSequence( tag, is );

        // version [0] EXPLICIT Version DEFAULT v1,
        ASN1Explicit version = (ASN1Explicit)elements.elementAt( 0 );
        // A null element is still treated as v1. Otherwise the explicit wrapper is removed and its
        // INTEGER content is converted to a Version.
        Version ver = version == null ? Version.v1
            : Version.fromASNInt( ( (ASN1Integer)version.getContent() ) );

        // serialNumber CertificateSerialNumber,
        ASN1Integer serialNumber = (ASN1Integer)elements.elementAt( 1 );

        // signature AlgorithmIdentifier,
        AlgorithmIdentifier algID = (AlgorithmIdentifier)elements.elementAt( 2 );

        // issuer Name,
        Name issuer = (Name)elements.elementAt( 3 );

        // validity Validity,
        Validity validity = (Validity)elements.elementAt( 4 );

        // subject Name,
        Name subject = (Name)elements.elementAt( 5 );

        // subjectPublicKeyInfo SubjectPublicKeyInfo
        SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo)elements.elementAt( 6 );

        // issuerUniqueID [1] IMPLICIT UniqueIdentifier OPTIONAL,
        ASN1BitString issuerUID = (ASN1BitString)elements.elementAt( 7 );

        // subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
        ASN1BitString subjectUID = (ASN1BitString)elements.elementAt( 8 );

        // extensions [3] EXPLICIT Extensions OPTIONAL
        ASN1Explicit tagged = (ASN1Explicit)elements.elementAt( 9 );
        // Extensions arrive wrapped in explicit tag 3, so the wrapper is removed; an absent field
        // stays null.
        Extensions exts = tagged == null ? null : (Extensions)tagged.getContent();

        TBSCertificate me = new TBSCertificate( ver, serialNumber, algID, issuer,
            validity, subject, spki );

        // The unique IDs and extensions are set after construction and may be null;
        // TBSCertificate.encode later writes them only through its optional helpers.
        me.setIssuerUID( issuerUID );
        me.setSubjectUID( subjectUID );
        me.setExtensions( exts );

        return me;
    }

}
