package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Any;
import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.primitive.Attribute;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.ext.UsageBits;
import com.melrinia.security.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * SignerInfo ::= SEQUENCE {
 * 		version CMSVersion,
 * 		sid SignerIdentifier,
 * 		digestAlgorithm DigestAlgorithmIdentifier,
 * 		signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
 * 		signatureAlgorithm SignatureAlgorithmIdentifier,
 * 		signature SignatureValue,
 * 		unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL
 * }
 */

public class SignerInfo extends AbstractASN1Sequence
{
    private final ASN1Integer version;
    private final SignerIdentifier signerIdentifier;
    private final AlgorithmIdentifier digestAlgorithm;
    private final SetOfAttribute signedAttributes;
    private final AlgorithmIdentifier signatureAlgorithm;
    private final ASN1OctetString signature;
    /**
     * Not final, unlike the signed attributes: unsigned attributes may be added after construction
     * because the signature does not cover them.
     */
    private SetOfAttribute unsignedAttributes;

    /**
     * The signed and unsigned attribute sets may be null, meaning the optional [0] or [1] field is
     * absent. Every other field is mandatory.
     */
    public SignerInfo(ASN1Integer version,
            SignerIdentifier signerIdentifier,
            AlgorithmIdentifier digestAlgorithm,
            SetOfAttribute signedAttributes,
            AlgorithmIdentifier signatureAlgorithm,
            ASN1OctetString signature,
            SetOfAttribute unsignedAttributes)
    {
        super(SignerInfo.class);

        // Rejects a missing mandatory field at construction, so the getters and encode() never see
        // null for these fields.
        PKIXUtils.verifyNotNull(version, signerIdentifier, digestAlgorithm,
                signatureAlgorithm, signature);

        this.version = version;
        this.signerIdentifier = signerIdentifier;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
        this.signedAttributes = signedAttributes;
        this.unsignedAttributes = unsignedAttributes;
    }

    /////////////
    // Methods //
    /////////////

    /**
     * Get version.
     *
     * @return version.
     */
    public ASN1Integer getVersion()
    {
        return version;
    }

    /**
     * Get signer identifier.
     *
     * @return signer identifier.
     */
    public SignerIdentifier getSignerIdentifier()
    {
        return signerIdentifier;
    }

    /**
     * Get digest algorithm identifier.
     *
     * @return digest algorithm identifier.
     */
    public AlgorithmIdentifier getDigestAlgorithmIdentifer()
    {
        return digestAlgorithm;
    }

    /**
     * Get signed attributes.
     *
     * @return signed attributes
     */
    public SetOfAttribute getSignedAttributes()
    {
        return signedAttributes;
    }

    /**
     * Get signed attribute by index.
     *
     * @param index
     *            attribute index.
     *
     * @return signed attribute by index.
     */
    public Attribute getSignedAttribute(int index)
    {
        // Returns null when no signed attributes are present, rather than failing.
        Attribute result = null;
        if (signedAttributes != null)
        {
            result = signedAttributes.getAttribute(index);
        }
        return result;
    }

    /**
     * Get signed attribute by attribute type OID.
     *
     * @param oid
     *            attribute type OID.
     *
     * @return signed attribute
     */
    public Attribute getSignedAttributeByOid(ASN1ObjectIdentifier oid)
    {
        // Unlike the index lookup, this does not check for absent signed attributes. Callers
        // should check hasSignedAttributes() first.
        return signedAttributes.getAttributeByOid(oid);
    }

    /**
     * Check whether signed attributes are added.
     *
     * @return true if signed attributes are added.
     *         <p>
     *         false - otherwise.
     */
    public boolean hasSignedAttributes()
    {
        return signedAttributes != null ? true : false;
    }

    /**
     * Get signature algorithm identifier.
     *
     * @return signature algorithm identifier.
     */
    public AlgorithmIdentifier getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    /**
     * Get signature.
     *
     * @return signature
     */
    public ASN1OctetString getSignature()
    {
        return signature;
    }

    /**
     * Get unsigned attributes.
     *
     * @return unsigned attributes
     */
    public SetOfAttribute getUnsignedAttributes()
    {
        return unsignedAttributes;
    }

    /**
     * Add unsigned attribute.
     *
     * @param attribute
     *            unsigned attribute
     */
    public void addUnsignedAttribute(Attribute attribute)
    {
        if (unsignedAttributes == null)
        {
            this.unsignedAttributes = new SetOfAttribute(attribute);
        }
        else
        {
            this.unsignedAttributes.addAttribute(attribute);
        }
    }

    /**
     * Get unsigned attribute by index.
     *
     * @param index
     *            attribute index.
     *
     * @return unsigned attribute.
     */
    public Attribute getUnsignedAttribute(int index)
    {
        Attribute result = null;
        if (unsignedAttributes != null)
        {
            result = unsignedAttributes.getAttribute(index);
        }
        return result;
    }

    /**
     * Check whether unsigned attributes are added.
     *
     * @return true if unsigned attributes are added.
     *         <p>
     *         false - otherwise.
     */
    public boolean hasUnsignedAttributes()
    {
        return unsignedAttributes != null ? true : false;
    }

    /**
     * Verify signature.
     *
     * @param digestAdapter
     *            digest interface implementation.
     * @param verifyAdapter
     *            verification interface implementation.
     * @param data
     *            signature data.
     *
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verify(DigestAdapter digestAdapter,
            VerifyAdapter verifyAdapter, byte[] data)
            throws PKIXException, CryptoException
    {
        // Get information for verification
        ASN1Integer serialNumber = signerIdentifier.getIssuerAndSerialNumber()
                .getSerialNumber(); // Signer certificate serial number

        // Matching against the adapter's certificate is by serial number alone. Any other
        // certificate causes an exception, never a false result.
        Certificate certificate = verifyAdapter.getCertificate();

        // Verify data
        if (data == null)
        {
            throw new PKIXException("Data not found");
        }

        // Verify signature
        if (certificate.getInfo().getSerialNumber().equals(serialNumber))
        {
            // The content digest is checked against the message-digest signed attribute before the
            // signature itself is verified.
            return verifySignature(verifyAdapter, digestAdapter.digest(data));
        }
        else
        {
            throw new PKIXException("User certificate not found");
        }
    }

    /**
     * Verify signature.
     *
     * @param digestAdapter
     *            digest interface implementation.
     * @param verifyAdapter
     *            verification interface implementation.
     * @param in
     *            signature data.
     *
     * @throws PKIXException
     * @throws CryptoException
     */
    public boolean verify(DigestAdapter digestAdapter,
            VerifyAdapter verifyAdapter, InputStream in) throws PKIXException,
            CryptoException
    {
        // Get information for verification
        ASN1Integer serialNumber = signerIdentifier.getIssuerAndSerialNumber()
                .getSerialNumber(); // Signer certificate serial number

        // Same checks as the byte-array variant. The stream is read by the digest adapter.
        Certificate certificate = verifyAdapter.getCertificate();

        // Verify data
        if (in == null)
        {
            throw new PKIXException("Data not found");
        }

        // Verify signature
        if (certificate.getInfo().getSerialNumber().equals(serialNumber))
        {
            // The stream is consumed here, so it cannot be reused afterwards.
            return verifySignature(verifyAdapter, digestAdapter.digest(in));
        }
        else
        {
            throw new PKIXException("User certificate not found");
        }
    }

    /**
     * Process signature verification.
     *
     * @param verifyAdapter
     *            signature verify adapter.
     * @param digest
     *            data digest.
     *
     * @return true - valid signature
     *         <p>
     *         false - invalid signature
     *
     * @throws PKIXException
     * @throws CryptoException
     */
    private boolean verifySignature(VerifyAdapter verifyAdapter, byte[] digest)
            throws PKIXException, CryptoException
    {
        // Order matters: key usage first, then the content digest, then the signature over the
        // signed attributes. Only the last step can return false; the earlier ones throw.
        if (verifyAdapter != null)
        {
            // Check key usage
            checkKeyUsage(verifyAdapter.getCertificate());

            // Data digest
            Attribute attribute = getSignedAttributeByOid(OidCms.MESSAGE_DIGEST);
            // Requires a message-digest signed attribute, and only its first value is used.
            ASN1Any messageDigestData = (ASN1Any) attribute.getValues()
                    .elementAt(0);
            try
            {
                ASN1OctetString messageDigest = (ASN1OctetString) messageDigestData
                        .decodeWith(ASN1OctetString.TEMPLATE);
                // A digest mismatch throws, with both digests in the message, instead of returning
                // false.
                if (!Arrays.equals(messageDigest.toByteArray(), digest))
                {
                    throw new PKIXException(
                            "Incorrect digest of data. "
                                    + PKIXUtils.arrayToString(messageDigest
                                            .toByteArray())
                                    + " --- "
                                    + PKIXUtils.arrayToString(digest));
                }
            }
            catch (InvalidBERException e)
            {
                throw new PKIXException("Digest format.");
            }

            // Create signed attributes set encoding.
            ByteArrayOutputStream signedAttributesStream = new ByteArrayOutputStream();

            // The set is encoded with its own tag, not the [0] tag used in encode(). The CMS
            // signature covers this form, so the two tags must not be swapped.
            try
            {
                signedAttributes.berEncode(signedAttributes.getTag(),
                        signedAttributesStream);
            }
            catch (IOException e)
            {
                throw new PKIXException("Bad signed attributes.", e);
            }

            //
            // Verify signature
            //
            return verifyAdapter.verify(signedAttributesStream.toByteArray(),
                    CryptoConverter.signOctetString2Bytes(
                            verifyAdapter.getSignatureAlgorithm(), signature));
        }
        else
        {
            throw new PKIXException("VerifyAdapter not found");
        }
    }

    /**
     * Verify SigningCertificateV2.
     *
     * @param adapter
     *            hash algorithm implementation.
     * @param certificate
     *            certificate.
     *
     * @return true - verification is successfull
     *         <p>
     *         false - otherwise.
     *
     * @throws PKIXException
     */
    public boolean verifySigningCertificateV2(DigestAdapter adapter,
            Certificate certificate) throws PKIXException
    {
        // Unlike verify(), both arguments are required.
        PKIXUtils.verifyNotNull(adapter, certificate);

        Attribute attribute = getSignedAttributeByOid(OidCms.AA_SIGNING_CERTIFICATE_V2);
        // Requires a signing-certificate-v2 signed attribute. Only the first value is decoded.
        ASN1Any messageDigestData = (ASN1Any) attribute.getValues()
                .elementAt(0);
        SigningCertificateV2 signingCertV2;
        try
        {
            signingCertV2 = (SigningCertificateV2) messageDigestData
                    .decodeWith(SigningCertificateV2.TEMPLATE);
        }
        catch (InvalidBERException e)
        {
            throw new PKIXException("Digest format.");
        }
        // Found by serial number only. If no entry matches, the result is false rather than an
        // error.
        ESSCertIDv2 essCertV2 = signingCertV2.getESSCertIDv2(certificate);
        if (essCertV2 == null)
        {
            return false;
        }
        else if (!essCertV2.getHashAlgorithm()
                .equals(adapter.getDigestAlgorithm()))
        {
            // A different hash algorithm gives false: the stored hash cannot be recomputed with
            // this adapter.
            return false;
        }
        else
        {
            // The hash covers the full encoded certificate.
            byte[] digest = adapter.digest(certificate.encode());

            // A hash mismatch throws, whereas a missing entry or a different hash algorithm
            // returns false.
            if (!Arrays.equals(essCertV2.getCertHash().toByteArray(), digest))
            {
                throw new PKIXException(
                        "Incorrect SigningCertificateV2. "
                                + PKIXUtils.arrayToString(
                                        essCertV2.getCertHash().toByteArray())
                                + " --- "
                                + PKIXUtils.arrayToString(digest));
            }
            return true;
        }
    }

    /**
     * Get sign format.
     *
     * @return sign format flags, 0 if the format cannot be detected.
     */
    public int getSignFormat()
    {
        // The result is a set of bit flags. With content type, signing certificate v2 and message
        // digest present, the result is 1. A policy identifier makes it 3. Timestamp plus both
        // reference sets adds 4, and certificate plus revocation values adds 8, so all of them
        // give 15.
        int result = 0; // Cannot detect signFormat type

        // Without these three signed attributes no flag is set, even if unsigned attributes are
        // present.
        if ((signedAttributes != null)
                && (signedAttributes.getAttributeByOid(OidCms.CONTENT_TYPE) != null)
                && (signedAttributes
                        .getAttributeByOid(OidCms.AA_SIGNING_CERTIFICATE_V2) != null)
                && (signedAttributes
                        .getAttributeByOid(OidCms.MESSAGE_DIGEST) != null))
        {
            // Contains the basic required signed attributes
            result = 1;

            // Signature policy identifier present
            if (signedAttributes
                    .getAttributeByOid(OidCms.AA_ETS_SIG_POLICY_ID) != null)
            {
                // Setting 3 rather than 2 keeps bit 0 as well, although it is already set at this
                // point.
                result |= 3;
            }

            // Signature timestamp with certificate and revocation references
            if (unsignedAttributes != null && unsignedAttributes
                    .getAttributeByOid(OidCms.AA_SIGNATURE_TIME_STAMP_TOKEN) != null)
            {
                // Bit 4 needs the timestamp and both the certificate and the revocation
                // references. A timestamp alone adds nothing.
                if (unsignedAttributes
                        .getAttributeByOid(OidCms.AA_ETS_CERTIFICATE_REFS) != null
                        && unsignedAttributes.getAttributeByOid(
                                OidCms.AA_ETS_REVOCATION_REFS) != null)
                {
                    result |= 4;
                }
            }

            // Certificate and revocation values present
            if (unsignedAttributes != null && unsignedAttributes
                    .getAttributeByOid(OidCms.AA_ETS_CERT_VALUES) != null
                    && unsignedAttributes.getAttributeByOid(
                            OidCms.AA_ETS_REVOCATION_VALUES) != null)
            {
                // Independent of the timestamp check. Values alone can set bit 8.
                result |= 8;
            }
        }
        return result;
    }

    /**
     * Search signer's certificate in list.
     *
     * @param certificates
     *            list of certificates.
     *
     * @return found certificate.
     */
    public Certificate searchCertificate(List<Certificate> certificates)
    {
        // Returns the first certificate whose serial number matches the signer identifier, or null
        // if none matches. The issuer is not compared.
        Certificate result = null;
        ASN1Integer serialNumber = signerIdentifier.getIssuerAndSerialNumber()
                .getSerialNumber();

        for (Certificate cert : certificates)
        {
            if (cert.getInfo().getSerialNumber().equals(serialNumber))
            {
                result = cert;
                break;
            }
        }
        return result;
    }

    //////////////////////
    // Static factories //
    //////////////////////

    /**
     * Get instance.
     *
     * @param encoding
     *            byte encoding.
     *
     * @return SignerInfo.
     *
     * @throws PKIXException
     */
    public static SignerInfo getInstance(byte[] encoding) throws PKIXException
    {
        try
        {
            // Decoding errors are rethrown as PKIXException with the cause kept.
            return (SignerInfo) ASN1Util.decode(TEMPLATE, encoding);
        }
        catch (InvalidBERException e)
        {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    //////////////////
    // Asn1 Methods //
    //////////////////

    @Override
    public void encode(ASN1Tag as, OutputStream out) throws IOException
    {
        // Element order must match SignerInfoTemplate, or encodings will not decode back.
        ASN1Sequence s = new ASN1Sequence();
        s.addElement(version);
        s.addElement(signerIdentifier);
        s.addElement(digestAlgorithm);
        // Absent optional attribute sets are passed as null; their context tags [0] and [1] keep
        // them apart from the neighbouring fields.
        s.addOptionalElement(ASN1Tag.get(0), signedAttributes);
        s.addElement(signatureAlgorithm);
        s.addElement(signature);
        s.addOptionalElement(ASN1Tag.get(1), unsignedAttributes);

        s.encode(as, out);
    }

    ///////////////////
    // Utility Class //
    ///////////////////

    /**
     * Generic template class for decoding a SignerInfo object from a Sequence
     * encoding.
     */
    private static final class SignerInfoTemplate
            extends AbstractASN1Sequence.AbstractTemplateSequence
    {
        public SignerInfoTemplate()
        {
            super();
            // Mirrors the order in encode(). The optional fields carry tags [0] and [1] so the two
            // SetOfAttribute slots can be told apart.
            seqt.addElement(ASN1Integer.TEMPLATE);
            seqt.addElement(SignerIdentifier.TEMPLATE);
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(0), SetOfAttribute.TEMPLATE);
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(1), SetOfAttribute.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag as, InputStream in)
                throws IOException, InvalidBERException
        {
            ASN1Sequence s = getSequence(as, in);

            // Absent optional elements still occupy their slots, so the indices below stay fixed
            // and slots 3 and 6 may be null.
            Assert.debugAssert(s.size() == 7);

            return new SignerInfo((ASN1Integer) s.elementAt(0),
                    (SignerIdentifier) s.elementAt(1),
                    (AlgorithmIdentifier) s.elementAt(2),
                    (SetOfAttribute) s.elementAt(3),
                    (AlgorithmIdentifier) s.elementAt(4),
                    (ASN1OctetString) s.elementAt(5),
                    (SetOfAttribute) s.elementAt(6));
        }
    }

    /**
     * A template capable of decoding this type of ASN.1 object.
     */
    public static final ASN1Template TEMPLATE = new SignerInfoTemplate();

    /**
     * Throws when the certificate has no key usage, an empty key usage, or lacks digital
     * signature. It never returns a result.
     */
    public static void checkKeyUsage(Certificate certificate)
            throws PKIXException
    {
        final boolean[] keyUsage = certificate.getKeyUsage();
        if (keyUsage != null)
        {
            // An empty key usage is rejected before indexing into it.
            boolean bad = keyUsage.length == 0;
            bad = bad || !keyUsage[UsageBits.DIGITAL_SIGNATURE
                    .getIndex()];
            if (bad)
            {
                throw new PKIXException("Illegal certificate key usage");
            }
        }
        else
        {
            throw new PKIXException("Certificate key usage not specified");
        }
    }
}
