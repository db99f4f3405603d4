/*
 * Models one certificate identifier made of a hash algorithm, the hash of a certificate's encoding
 * and an optional issuer-and-serial reference, and converts it to and from ASN.1. Objects are
 * built either from ready values or by hashing a certificate with a DigestAdapter. encode writes
 * the three fields in order into a sequence, and the nested template reads them back by position,
 * filling in the algorithm default when it is absent. getInstance runs that template over a byte
 * array.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.GeneralName;
import com.melrinia.security.pkix.x509.GeneralNameType;
import com.melrinia.security.pkix.x509.GeneralNames;
import com.melrinia.security.pkix.x509.IssuerSerial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ASN.1 Type:
 * ESSCertIDv2 ::= SEQUENCE {
 *      hashAlgorithm                   AlgorithmIdentifier DEFAULT
 *        {algorithm id-sha256},
 *      certHash                Hash,
 *      issuerSerial            IssuerSerial OPTIONAL }
 */
public class ESSCertIDv2 extends AbstractASN1Sequence {

    private AlgorithmIdentifier hashAlgorithm;

    private ASN1OctetString certHash;

    /**
     * Null when a decoded ESSCertIDv2 omits this OPTIONAL field; encode then leaves it out.
     */
    private IssuerSerial issuerSerial;

    /**
     * Built once when the class loads. Its constructor reads the AlgorithmIdentifier, octet string
     * and IssuerSerial TEMPLATE fields, so those classes are initialized first.
     */
    public static final ASN1Template TEMPLATE = new ESSCertIDv2Template();

    /**
     * The algorithm and the hash are required here; issuerSerial is OPTIONAL and may be null.
     */
    public ESSCertIDv2(final AlgorithmIdentifier hashAlgorithm,
                       final ASN1OctetString certHash,
                       final IssuerSerial issuerSerial) {
        super(ESSCertIDv2.class);
        PKIXUtils.verifyNotNull(hashAlgorithm, certHash);
        this.hashAlgorithm = hashAlgorithm;
        this.certHash = certHash;
        this.issuerSerial = issuerSerial;
    }

    /**
     * Constructs a new ESSCertIDv2 object using DigestAdapter and Certificate
     * as initializers.
     * @param digestAdapter Digest adapter initializer.
     * @param cert Certificate initializer.
     * @throws PKIXException if an error occurs while constructing ESSCertIDv2 object.
     */
    public ESSCertIDv2(final DigestAdapter digestAdapter,
                       final Certificate cert) throws PKIXException {
        super(ESSCertIDv2.class);
        PKIXUtils.verifyNotNull(digestAdapter, cert);
        // The digest covers the certificate's full encoding. certHash and hashAlgorithm both come
        // from the same adapter, which keeps the stored algorithm paired with the digest that
        // produced the hash.
        byte[] certHash = digestAdapter.digest(cert.encode());

        // The issuer is wrapped as a directory-name GeneralName inside a one-entry GeneralNames,
        // which is the form IssuerSerial takes here together with the certificate's serial number.
        GeneralNames gn = new GeneralNames(
                new GeneralName(
                        GeneralNameType.DIRECTORY_NAME,
                        cert.getInfo().getIssuer()));
        IssuerSerial issuerSerial = new IssuerSerial(
                gn, cert.getInfo().getSerialNumber(), null);
        this.hashAlgorithm = digestAdapter.getDigestAlgorithm();
        this.certHash = new ASN1OctetString(certHash);
        this.issuerSerial = issuerSerial;
    }

    public void setHashAlgorithm(final AlgorithmIdentifier hashAlg) {
        PKIXUtils.verifyNotNull(hashAlg);
        this.hashAlgorithm = hashAlg;
    }

    public void setCertHash(final ASN1OctetString certHash) {
        PKIXUtils.verifyNotNull(certHash);
        this.certHash = certHash;
    }

    /**
     * Unlike the first constructor, this setter passes issuerSerial through the null check, so an
     * issuerSerial that is present cannot be removed through it.
     */
    public void setIssuerSerial(final IssuerSerial issuerSerial) {
        PKIXUtils.verifyNotNull(issuerSerial);
        this.issuerSerial = issuerSerial;
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return this.hashAlgorithm;
    }

    public ASN1OctetString getCertHash() {
        return this.certHash;
    }

    public IssuerSerial getIssuerSerial() {
        return this.issuerSerial;
    }

    public static ESSCertIDv2 getInstance(final byte[] binEssCertIDv2)
                                                        throws PKIXException {
        try {
            return (ESSCertIDv2)(ASN1Util.decode(TEMPLATE, binEssCertIDv2));
        } catch (InvalidBERException e) {
            // Decoding failures surface as a PKIXException with the INCORRECT_DECODING_ASN1 code,
            // and the BER error is kept as the cause.
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    @Override
    public void encode(final ASN1Tag tag, final OutputStream out)
                                                        throws IOException {
        // Fields are added in the same order the template declares them, because decode maps
        // positions 0, 1 and 2 back to algorithm, hash and issuerSerial.
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(hashAlgorithm);
        seq.addElement(certHash);
        seq.addElement(issuerSerial);
        seq.encode(tag, out);
    }


    private static final class ESSCertIDv2Template
                                extends AbstractTemplateSequence {

        public ESSCertIDv2Template() {
            // Registering a default value here lets an encoding that leaves the algorithm out
            // still decode into a non-null AlgorithmIdentifier, so the constructor's
            // required-field check is satisfied.
            seqt.addElement(AlgorithmIdentifier.TEMPLATE, new AlgorithmIdentifier("2.16.840.1.101.3.4.2.1"));
            seqt.addElement(ASN1OctetString.TEMPLATE);
            // Marked optional so that a sequence holding only the algorithm and the hash still
            // matches the template.
            seqt.addOptionalElement(IssuerSerial.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag asn1Tag,
                                final InputStream in) 
                                        throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence(asn1Tag, in);
            // An input that omits the algorithm yields its DEFAULT id-sha256 here, and one that
            // omits issuerSerial yields null.
            return new ESSCertIDv2(
                    (AlgorithmIdentifier) seq.elementAt(0),
                    (ASN1OctetString) seq.elementAt(1),
                    (IssuerSerial) seq.elementAt(2));
        }

    }

}
