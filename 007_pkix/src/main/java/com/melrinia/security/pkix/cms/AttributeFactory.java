/*
 * Builds CMS Attribute objects by pairing a fixed OidCms identifier with a value supplied by the
 * caller. Each static method covers one attribute kind: content type, signing certificate v2,
 * message digest, signature policy, signing time, the two time-stamp tokens, certificate and
 * revocation references, and certificate and revocation values. Every method passes its argument
 * unchanged to the Attribute constructor, so any PKIXException comes from that constructor.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.pkix.esf.CompleteRevocationRefs;
import com.melrinia.security.pkix.esf.RevocationValues;
import com.melrinia.security.pkix.esf.SignaturePolicyIdentifier;
import com.melrinia.security.pkix.ess.CompleteCertificateRefs;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.Attribute;
import com.melrinia.security.pkix.primitive.Time;
import com.melrinia.security.pkix.x509.Certificates;

public final class AttributeFactory
{        
    /**
     * Private, so the class is used only through its static methods and is never instantiated.
     */
    private AttributeFactory()
    {}
    
    /**
     * The given OID names the type of the signed content and becomes the attribute value under the
     * CONTENT_TYPE identifier.
     */
    static public Attribute createContentType(ASN1ObjectIdentifier oid)
    throws PKIXException
    {
        return new Attribute(
                OidCms.CONTENT_TYPE,
                oid);                
    }
    
    static public Attribute createEssSigningCertificateV2(SigningCertificateV2 signingCertificateV2)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_SIGNING_CERTIFICATE_V2,
                signingCertificateV2);                
    }
    
    /**
     * The octet string is stored exactly as given; no digest is computed here.
     */
    static public Attribute createMessageDigest(ASN1OctetString messageDigest)
    throws PKIXException
    {
        return new Attribute(OidCms.MESSAGE_DIGEST, messageDigest);
    }
    
    static public Attribute createSignaturePolicyIdentifier(
            SignaturePolicyIdentifier signaturePolicyIdentifier)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_ETS_SIG_POLICY_ID,
                signaturePolicyIdentifier);
    }
    
    static public Attribute createSigningTime(Time time)
    throws PKIXException
    {
        return new Attribute(OidCms.SIGNING_TIME, time);
    }
    
    /**
     * Takes the time-stamp token as a ContentInfo and stores it under the content time-stamp
     * identifier.
     */
    static public Attribute createContentTimeStamp(ContentInfo contentTimeStamp)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_ETS_CONTENT_TIME_STAMP,
                contentTimeStamp);        
    }
    
    /**
     * Takes the same kind of ContentInfo as createContentTimeStamp and differs from it only in the
     * identifier, which here is the signature time-stamp token OID.
     */
    static public Attribute createSignatureTimeStamp(ContentInfo signatureTimeStamp)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_SIGNATURE_TIME_STAMP_TOKEN,
                signatureTimeStamp);
    }
    
    static public Attribute createCompleteCertificateReferences(
            CompleteCertificateRefs completeCertificateReferences)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_ETS_CERTIFICATE_REFS, 
                completeCertificateReferences);
    }
    
    static public Attribute createCompleteRevocationReferences(
            CompleteRevocationRefs completeRevocationReferences)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_ETS_REVOCATION_REFS, completeRevocationReferences);
    }
    
    /**
     * Wraps a whole Certificates collection as a single attribute value under the
     * certificate-values identifier.
     */
    static public Attribute createCertificateValues(Certificates certificateValues)
    throws PKIXException
    {
        return new Attribute(
                OidCms.AA_ETS_CERT_VALUES,
                certificateValues);
    }
    
    static public Attribute createRevocationValues(RevocationValues revocationValues)
    throws PKIXException
    {
        return new Attribute(OidCms.AA_ETS_REVOCATION_VALUES, revocationValues);
    }
}
