package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Decoder;
import com.melrinia.security.asn1.ASN1Elements;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1TaggedObject;
import com.melrinia.security.pkix.asn1.SequenceEncodable;
import com.melrinia.security.pkix.errors.PkixCauseException;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <pre>
 * TBSCertificate ::= SEQUENCE  {
 *      version [0] EXPLICIT Version DEFAULT v1,
 *      serialNumber CertificateSerialNumber,
 *      signature AlgorithmIdentifier,
 *      issuer Name,
 *      validity Validity,
 *      subject Name,
 *      subjectPublicKeyInfo SubjectPublicKeyInfo,
 *      issuerUniqueID [1] IMPLICIT UniqueIdentifier OPTIONAL,
 *                       -- If present, version shall be v2 or v3
 *      subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
 *                       -- If present, version shall be v2 or v3
 *      extensions [3] EXPLICIT Extensions OPTIONAL
 *            -- If present, version shall be v3
 * }
 * </pre>
 *
 */
public class TBSCertificate
    extends SequenceEncodable
{
    public static final ASN1Decoder TEMPLATE = new TBSCertificateTemplate();

    private Version version;
    private ASN1Integer serialNumber;
    private AlgorithmIdentifier signatureAlgId;
    private Name issuer;
    private Validity validity;
    private Name subject;
    private SubjectPublicKeyInfo subjectPublicKeyInfo;

    // optionals
    private ASN1BitString issuerUID;
    private ASN1BitString subjectUID;
    private Extensions extensions;

    /**
     * @param version          if <code>null</code> - then version is set to
     *                         {@link Version#v1}.
     * @param serialNumber     not <code>null</code>
     * @param signatureAlgId   not <code>null</code>
     * @param issuer           not <code>null</code>
     * @param validity         not <code>null</code>
     * @param subject          not <code>null</code>
     * @param spki             not <code>null</code>
     */
    public TBSCertificate( Version version,
        ASN1Integer serialNumber,
        AlgorithmIdentifier signatureAlgId,
        Name issuer,
        Validity validity,
        Name subject,
        SubjectPublicKeyInfo spki )
    {
        // The debug call reads serialNumber before the null check, so a null serial number fails
        // there first.
        super( TBSCertificate.class );

        debug( "ver = " + version
            + ", serial = " + PKIXUtils.arrayToString( serialNumber.toByteArray() )
            + ", signAlg = " + signatureAlgId + ", issuer = " + issuer
            + ", validity = " + validity + ", subject = " + subject + ", spki = " + spki );

        // All required fields must be non-null; version and the optional fields are not checked.
        PKIXUtils.verifyNotNull( serialNumber, signatureAlgId, issuer, validity, subject, spki );

        // v1 type must be assumed if the version field is missing
        this.version = version == null ? Version.v1 : version;
        this.serialNumber = serialNumber;
        this.signatureAlgId = signatureAlgId;
        this.issuer = issuer;
        this.validity = validity;
        this.subject = subject;
        this.subjectPublicKeyInfo = spki;
    }

    public final Version getVersion()
    {
        return this.version;
    }

    public final ASN1Integer getSerialNumber()
    {
        return this.serialNumber;
    }

    public final AlgorithmIdentifier getSignatureAlgId()
    {
        return this.signatureAlgId;
    }

    public final Name getIssuer()
    {
        return this.issuer;
    }

    public final Validity getValidity()
    {
        return this.validity;
    }

    public final Name getSubject()
    {
        return this.subject;
    }

    public final SubjectPublicKeyInfo getSubjectPublicKeyInfo()
    {
        return this.subjectPublicKeyInfo;
    }

    /**
     * Null is accepted and means the field is absent; encode then leaves out [1].
     */
    public final void setIssuerUID( ASN1BitString bs )
    {
        debug( "issuerUID = " + bs );
        this.issuerUID = bs;
    }

    public final boolean hasIssuerUID()
    {
        return this.issuerUID != null;
    }

    public final ASN1BitString getIssuerUID()
    {
        return this.issuerUID;
    }

    /**
     * Null means absent; encode then leaves out [2].
     */
    public final void setSubjectUID( ASN1BitString bs )
    {
        debug( "subjectUID = " + bs );
        this.subjectUID = bs;
    }

    public final boolean hasSubjectUID()
    {
        return this.subjectUID != null;
    }

    public final ASN1BitString getSubjectUID()
    {
        return this.subjectUID;
    }

    /**
     * Null means no extensions; encode then leaves out [3] and the extension lookups return null
     * or an empty set.
     */
    public final void setExtensions( Extensions extensions )
    {
        debug( "exts = " + extensions );
        this.extensions = extensions;
    }

    public final Extensions getExtensions()
    {
        return this.extensions;
    }

    /**
     * Returns null, not an empty list, when there are no extensions.
     */
    public final List getExtensionList()
        throws PkixCauseException
    {
        if ( this.extensions == null )
        {
            return null;
        }
        return this.extensions.toList();
    }

    /**
     * Checks extension existance by extension OID.
     *
     * @param oid extension OID to check
     * @return <code>true</code> if the extension exists, <code>false</code>
     *        otherwise.
     */
    public final boolean hasExtension( ASN1ObjectIdentifier oid )
    {
        debug( "oid = " + oid );

        return getExtension( oid ) != null;
    }

    /**
     * Returns the extension, identified by the given oid.
     *
     * @param oid extension OID.
     * @return extension found, or <code>null</code> - otherwise.
     */
    public final Extension getExtension( ASN1ObjectIdentifier oid )
    {
        debug( "oid = " + oid );

        if ( this.extensions == null )
        {
            return null;
        }

        return this.extensions.get( oid );
    }

    /**
     * Returns extensions' OIDs as strings, that are marked as "critical" or not marked,
     * depending on provided <code>isCritical</code> argument.
     *
     * @param isCritical
     * @return set of OID strings of the extensions that
     *        are marked as "critical" or not, depending on
     *        the <code>isCritical</code> argument.
     */
    public final Set getCriticalExtensionOIDs( boolean isCritical )
    {
        debug( "isCritical = " + isCritical );

        Set set = new HashSet();
        if ( this.extensions != null )
        {
            for ( int i = 0, size = this.extensions.size(); i < size; i++ )
            {
                Extension ext = (Extension)this.extensions.get( i );
                if ( ext.isCritical() == isCritical )
                {
                    set.add( ext.getOid().toString() );
                }
            }
        }

        return set;
    }

    @Override
    public void encode( ASN1Tag tag,
        OutputStream os )
        throws IOException
    {
        ASN1Elements elements = new ASN1Elements();

        // Version v1 is the DEFAULT, so [0] is written only for v2 and v3. Writing it for v1 would
        // give a different encoding than the one that was parsed.
        if ( this.version != Version.v1 )
        {
            elements.add( new ASN1TaggedObject( ASN1Tag.of( 0 ),
                this.version.toAsn1Integer() ) );
        }

        elements.add( this.serialNumber );
        elements.add( this.signatureAlgId );
        elements.add( this.issuer );
        elements.add( this.validity );
        elements.add( this.subject );
        elements.add( this.subjectPublicKeyInfo );

        // Unique identifiers use implicit tags, so the [1] or [2] tag replaces the BIT STRING tag.
        elements.addOptionalImplicit( ASN1Tag.of( 1 ), this.issuerUID );
        elements.addOptionalImplicit( ASN1Tag.of( 2 ), this.subjectUID );

        // Extensions use an explicit tag, so [3] wraps the complete Extensions encoding.
        elements.addOptionalExplicit( ASN1Tag.of( 3 ), this.extensions );

        // The order of adding matches the TBSCertificate field order, which the template relies on
        // when decoding by index.
        elements.encode( tag, os );
    }

    @Override
    public String toString()
    {
        return "TBSCertificate [version=" + this.version + ", serialNumber=" + this.serialNumber
            + ", signatureAlgId=" + this.signatureAlgId + ", issuer=" + this.issuer + ", validity=" + this.validity
            + ", subject=" + this.subject + ", spki=" + this.subjectPublicKeyInfo + ", issuerUID=" + this.issuerUID
            + ", subjectUID=" + this.subjectUID + ", extensions=" + this.extensions + "]";
    }
}
