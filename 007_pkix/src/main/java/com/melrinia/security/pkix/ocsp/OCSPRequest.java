package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.Extensions;
import com.melrinia.security.pkix.x509.ext.Nonce;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * OCSPRequest ::= SEQUENCE {
 * tbsRequest                  TBSRequest,
 * optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 * <p/>
 * TBSRequest ::= SEQUENCE {
 * version             [0]     EXPLICIT Version DEFAULT v1,
 * requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 * requestList                 SEQUENCE OF Request,
 * requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
 * <p/>
 * Signature ::= SEQUENCE {
 * signatureAlgorithm          AlgorithmIdentifier,
 * signature                   BIT STRING,
 * certs               [0]     EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * <p/>
 * Version ::= INTEGER  {  v1(0) }
 * <p/>
 * Request ::= SEQUENCE {
 * reqCert                     CertID,
 * singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * <p/>
 * CertID ::= SEQUENCE {
 * hashAlgorithm            AlgorithmIdentifier,
 * issuerNameHash     OCTET STRING, -- Hash of Issuer’s DN
 * issuerKeyHash      OCTET STRING, -- Hash of Issuers public key
 * serialNumber             CertificateSerialNumber }
 */
public class OCSPRequest extends AbstractASN1Sequence {

    private TBSRequest tbsReq;
    private OCSPSignature signature;

    public OCSPRequest(final TBSRequest tbsReq) {
        super(OCSPRequest.class);
        debug("tbsReq = " +  tbsReq);
        PKIXUtils.verifyNotNull(tbsReq);
        this.tbsReq = tbsReq;
    }

    // Getters and Setters
    public TBSRequest getTbsReq() {
        return tbsReq;
    }

    public void setTbsReq(final TBSRequest tbsReq) {
        debug("tbsReq = " +  tbsReq);
        PKIXUtils.verifyNotNull(tbsReq);
        this.tbsReq = tbsReq;
    }

    public OCSPSignature getSignature() {
        return signature;
    }

    public void setSignature(final OCSPSignature signature) {
        debug("signature = " +  signature);
        this.signature = signature;
    }

    // Signed or not
    public boolean hasSignature() {
        // True only when the optional [0] signature is present.
        return (signature != null) ? true : false;
    }

    // Shortcut to get single nonce
    public Extension getNonce() {
        Extensions extensions = tbsReq.getExts();
        if (extensions == null) {
            return null; // no extensions
        }
           return extensions.getExtension(Nonce.OID);
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(tbsReq);
        // Omitted when signature is null, so an unsigned request encodes as a sequence with
        // tbsRequest alone.
        seq.addOptionalExplicitElement(ASN1Tag.get(0), signature);
        seq.encode(tag, out);
    }

    // ----------------- DECODING -------------------- //

    /**
     * Loads OCSP request from byte array
     */
    public static OCSPRequest getInstance(final byte[] bytes) throws PKIXException {
        try {
            return (OCSPRequest) ASN1Util.decode(TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            // Decoding errors become a PKIXException with code 2; the same code is used when
            // decoding a response.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /**
     * Loads OCSP request from file
     */
    public static OCSPRequest getInstance(final File file) throws IOException {
        try {
            // The PKIXException is wrapped so that callers working with files only have to handle
            // IOException.
            return OCSPRequest.getInstance(PKIXUtils.readFile(file));
        } catch (PKIXException e) {
            throw new IOException("Error reading OCSP request", e);
        }
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {
            seqt.addElement(TBSRequest.TEMPLATE);
            seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), OCSPSignature.TEMPLATE));
        }

        @Override
        public final ASN1Value decode(final ASN1Tag tag, final InputStream in) throws IOException, InvalidBERException {
            final ASN1Sequence seq = getSequence(tag, in);
            final TBSRequest tbsReq = (TBSRequest) seq.elementAt(0);
            final ASN1Explicit signatureExpl = (ASN1Explicit) seq.elementAt(1);

            final OCSPRequest response = new OCSPRequest(tbsReq);
            response.setSignature(signatureExpl == null ? null : (OCSPSignature) signatureExpl.getContent());
            return response;
        }
    }

    public static final ASN1Template TEMPLATE = new Template();

    @Override
    public String toString() {
        return new StringBuilder("OCSPRequest [tbsReq=").append(tbsReq).append(", signature=").append(signature)
                .append("]").toString();
    }
}
