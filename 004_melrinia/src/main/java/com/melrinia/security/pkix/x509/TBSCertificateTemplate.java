package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Encodable;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ParseException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TaggedObject;
import com.melrinia.security.asn1.ASN1TaggedTemplate;
import com.melrinia.security.pkix.asn1.SequenceParser;

import java.io.IOException;
import java.io.InputStream;

final class TBSCertificateTemplate
    extends SequenceParser
{
    public TBSCertificateTemplate()
    {
        // version [0] EXPLICIT Version DEFAULT v1,
        ASN1TaggedTemplate tageedVersion = ASN1TaggedObject
            .template( ASN1Tag.of( 0 ), ASN1Integer.DECODER );
        // The default value stands in when [0] is missing from the input.
        ASN1TaggedObject defaultVer = new ASN1TaggedObject( ASN1Tag.of( 0 ), Version.v1.toAsn1Integer() );
        // The default is an explicit [0] element holding encoded value 0, which is v1.
        template.add( tageedVersion, defaultVer );
        // serialNumber CertificateSerialNumber,
        template.add( ASN1Integer.DECODER );
        // signature AlgorithmIdentifier,
        template.add( AlgorithmIdentifier.TEMPLATE );
        // issuer Name,
        template.add( Name.TEMPLATE );
        // validity Validity,
        template.add( Validity.TEMPLATE );
        // subject Name,
        template.add( Name.TEMPLATE );
        // subjectPublicKeyInfo SubjectPublicKeyInfo
        template.add( SubjectPublicKeyInfo.TEMPLATE );
        // issuerUniqueID [1] IMPLICIT UniqueIdentifier OPTIONAL,
        template.add( ASN1Tag.of( 1 ), ASN1BitString.DECODER );
        // subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
        template.add( ASN1Tag.of( 2 ), ASN1BitString.DECODER );
        // extensions [3] EXPLICIT Extensions OPTIONAL
        template.addOptional( new ASN1TaggedTemplate( ASN1Tag.of( 3 ), Extensions.TEMPLATE ) );
    }

    @Override
    public final ASN1Encodable decode( ASN1Tag tag,
        InputStream is )
        throws ASN1ParseException, IOException
    {
        ASN1Elements elements = super.parseSequence( tag, is );

        // version [0] EXPLICIT Version DEFAULT v1,
        ASN1TaggedObject version = (ASN1TaggedObject)elements.get( 0 );
        // Null is still handled here, in case the parser leaves the default out.
        Version ver = version == null ? Version.v1
            : Version.fromAsn1Integer( ( (ASN1Integer)version.getObject() ) );

        // serialNumber CertificateSerialNumber,
        ASN1Integer serialNumber = (ASN1Integer)elements.get( 1 );

        // signature AlgorithmIdentifier,
        AlgorithmIdentifier algID = (AlgorithmIdentifier)elements.get( 2 );

        // issuer Name,
        Name issuer = (Name)elements.get( 3 );

        // validity Validity,
        Validity validity = (Validity)elements.get( 4 );

        // subject Name,
        Name subject = (Name)elements.get( 5 );

        // subjectPublicKeyInfo SubjectPublicKeyInfo
        SubjectPublicKeyInfo spki = (SubjectPublicKeyInfo)elements.get( 6 );

        // issuerUniqueID [1] IMPLICIT UniqueIdentifier OPTIONAL,
        ASN1BitString issuerUID = (ASN1BitString)elements.get( 7 );

        // subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
        ASN1BitString subjectUID = (ASN1BitString)elements.get( 8 );

        // extensions [3] EXPLICIT Extensions OPTIONAL
        ASN1TaggedObject tagged = (ASN1TaggedObject)elements.get( 9 );
        // The [3] wrapper is removed, leaving only the Extensions.
        Extensions exts = tagged == null ? null : (Extensions)tagged.getObject();

        TBSCertificate me = new TBSCertificate( ver, serialNumber, algID, issuer,
            validity, subject, spki );

        // The optional fields may be null; the setters accept null as absent.
        me.setIssuerUID( issuerUID );
        me.setSubjectUID( subjectUID );
        me.setExtensions( exts );

        return me;
    }

}
