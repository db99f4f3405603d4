/*
 * Models a SigningCertificateV2 ASN.1 structure: a required list of ESSCertIDv2 entries plus an
 * optional list of policy information. encode writes the list, then the policies only when set, as
 * one SEQUENCE. The nested template reads the same two slots back in that order and is exposed
 * through TEMPLATE. getESSCertIDv2 finds the entry matching a certificate by serial number.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.PolicyInformations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SigningCertificateV2 ::= SEQUENCE {
 * 		certs SEQUENCE OF ESSCertIDv2,
 * 		policies SEQUENCE OF PolicyInformation OPTIONAL}
 */

public class SigningCertificateV2 extends AbstractASN1Sequence
{
    /**
     * Checked with verifyNotNull in both the constructor and setCerts, and written first by
     * encode.
     */
    private ESSCertIDv2s certs;
    /**
     * Optional, and no setter checks it; while null, encode omits it from the SEQUENCE.
     */
    private PolicyInformations policies;

    public SigningCertificateV2(ESSCertIDv2s certs)
    {
        super(SigningCertificateV2.class);

        PKIXUtils.verifyNotNull(certs);

        this.certs = certs;
    }

    /////////////
    // methods //
    /////////////

    /**
     * Get certs.
     *
     * @return certs.
     */
    public ESSCertIDv2s getCerts()
    {
        return certs;
    }

    /**
     * Set certs.
     *
     * @param certs
     *            certs.
     */
    public void setCerts(ESSCertIDv2s certs)
    {
        PKIXUtils.verifyNotNull(certs);

        this.certs = certs;
    }

    /**
     * Get policies.
     *
     * @return policies.
     */
    public PolicyInformations getPolicies()
    {
        return policies;
    }

    /**
     * Set policies.
     *
     * @param policies
     *            policies.
     */
    public void setPolicies(PolicyInformations policies)
    {
        this.policies = policies;
    }

    /**
     * Get ESSCertIDv2 by certificate.
     *
     * @param certificate
     *            certificate.
     *
     * @return ESSCertIDv2.
     */
    public ESSCertIDv2 getESSCertIDv2(Certificate certificate)
    {
        ESSCertIDv2 result = null;

        // Linear scan that keeps the first match and stops. It returns null when no entry matches,
        // including when the list is empty.
        for (int i = 0; i < certs.size(); i++)
        {
            ESSCertIDv2 cert = certs.elementAt(i);
            // Entries without an issuer serial are skipped. Only serial numbers are compared, so
            // two certificates from different issuers with the same serial both match the first
            // such entry.
            if (cert.getIssuerSerial() != null && cert.getIssuerSerial().getSerialNumber()
                    .equals(certificate.getInfo().getSerialNumber()))
            {
                result = cert;
                break;
            }
        }
        return result;
    }

    //////////////////
    // Asn1 methods //
    //////////////////

    @Override
    public void encode(ASN1Tag as, OutputStream out) throws IOException
    {
        ASN1Sequence s = new ASN1Sequence();
        s.addElement(certs);

        // Writing the optional element only when present keeps the output the same as a structure
        // with the field absent.
        if (policies != null)
        {
            s.addElement(policies);
        }
        s.encode(as, out);
    }

    ///////////////////
    // Utility class //
    ///////////////////

    /**
     * Generic template class for decoding a SigningCertificateV2 object from a
     * Sequence encoding.
     */
    private static final class SigningCertificateV2Template
            extends AbstractASN1Sequence.AbstractTemplateSequence
    {
        public SigningCertificateV2Template()
        {
            super();
            // Slot order here must agree with encode and with the indexes 0 and 1 that decode
            // reads.
            seqt.addElement(ESSCertIDv2s.TEMPLATE);
            seqt.addOptionalElement(PolicyInformations.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag as, InputStream in)
                throws IOException, InvalidBERException
        {
            ASN1Sequence s = getSequence(as, in);

            // Passing element 0 to the constructor runs its verifyNotNull check on the decoded
            // list.
            SigningCertificateV2 signingCertV2 = new SigningCertificateV2(
                    (ESSCertIDv2s) s.elementAt(0));
            // Slot 1 holds whatever the template decoded for the optional policies and is stored
            // as is.
            signingCertV2
                    .setPolicies((PolicyInformations) s.elementAt(1));
            return signingCertV2;
        }
    }

    /**
     * A template capable of decoding this type of ASN.1 object.
     */
    public static final ASN1Template TEMPLATE = new SigningCertificateV2Template();
}
