/*
 * Holds the four values that identify one certificate in a status query: a hash algorithm, the
 * issuer name hash and issuer key hash made with it, and the subject's serial number. A CertID is
 * built either from ready values, which is the path decoding takes, or from an issuer and a
 * subject certificate plus a digest adapter that computes both hashes. The value constructor and
 * every setter reject null. encode writes the four elements in declared order and the Template
 * reads them back by position, so the two must stay aligned.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * CertID ::= SEQUENCE {
 * hashAlgorithm            AlgorithmIdentifier, -- ref PKIX Part 1
 * issuerNameHash     OCTET STRING, -- Hash of Issuer’s DN
 * issuerKeyHash      OCTET STRING, -- Hash of Issuers public key
 * serialNumber             CertificateSerialNumber }
 */
public class CertID extends AbstractASN1Sequence {

    /**
     * Both hashes below were produced with this algorithm, so they only match hashes computed with
     * the same one.
     */
    private AlgorithmIdentifier hashAlg;
    private ASN1OctetString issNameHash;
    private ASN1OctetString issPKHash;
    private ASN1Integer serialNumber;

    public CertID(final AlgorithmIdentifier hashAlg, final ASN1OctetString issNameHash, final ASN1OctetString issPKHash,
                  final ASN1Integer serialNumber) {
        super(CertID.class);
        debug("hashAlg = " +  hashAlg + ", issNameHash = " + issNameHash + ", issPKHash = " + issPKHash + ", serialNumber = " + serialNumber);
        PKIXUtils.verifyNotNull(hashAlg, issNameHash, issPKHash, serialNumber);
        this.hashAlg = hashAlg;
        this.issNameHash = issNameHash;
        this.issPKHash = issPKHash;
        this.serialNumber = serialNumber;
    }

    /**
     * Passing the two certificates in swapped order still succeeds but yields hashes of the wrong
     * issuer and the wrong serial number.
     */
    public CertID(final DigestAdapter digestAdapter, final Certificate issuer, final Certificate subject) throws CryptoException {
        super(CertID.class);
        debug("digestAdapter = " +  digestAdapter + ", issuer = " + issuer + ", subject = " + subject);
        PKIXUtils.verifyNotNull(digestAdapter, issuer, subject);
        // Taken from the same adapter that computes the digests below, so the recorded algorithm
        // always matches how the hashes were made.
        hashAlg = digestAdapter.getDigestAlgorithm();

        // The issuer certificate's subject field is hashed, since that is the issuer's own name;
        // its issuer field would name a different entity.
        byte[] issNameHash = digestAdapter.digest(issuer.getInfo().getSubject().encode());
        byte[] issPKHash = digestAdapter.digest(issuer.getInfo().getSubjectPublicKeyInfo().getPublicKeyBytes());

        this.issNameHash = new ASN1OctetString(issNameHash);
        this.issPKHash = new ASN1OctetString(issPKHash);
        // The serial number object is taken from the subject certificate, not from the issuer.
        this.serialNumber = subject.getInfo().getSerialNumber();
    }

    public AlgorithmIdentifier getHashAlg() {
        return hashAlg;
    }

    public void setHashAlg(final AlgorithmIdentifier hashAlg) {
        debug("hashAlg = " +  hashAlg);
        PKIXUtils.verifyNotNull(hashAlg);
        this.hashAlg = hashAlg;
    }

    public ASN1OctetString getIssNameHash() {
        return issNameHash;
    }

    public void setIssNameHash(final ASN1OctetString issNameHash) {
        debug("issNameHash = " +  issNameHash);
        PKIXUtils.verifyNotNull(issNameHash);
        this.issNameHash = issNameHash;
    }

    public ASN1OctetString getIssPKHash() {
        return issPKHash;
    }

    public void setIssPKHash(final ASN1OctetString issPKHash) {
        debug("issPKHash = " +  issPKHash);
        PKIXUtils.verifyNotNull(issPKHash);
        this.issPKHash = issPKHash;
    }

    public ASN1Integer getSerialNumber() {
        return serialNumber;
    }

    /**
     * Renders the serial number's bytes through PKIXUtils.arrayToString for display; the text
     * format is whatever that helper produces.
     */
    public String printSerialNumber() {
        return PKIXUtils.arrayToString(serialNumber.toByteArray());
    }

    public void setSerialNumber(final ASN1Integer serialNumber) {
        debug("serialNumber = " +  serialNumber);
        PKIXUtils.verifyNotNull(serialNumber);
        this.serialNumber = serialNumber;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        // Element order must match the positional reads at elementAt(0) to elementAt(3) in the
        // Template; reordering here breaks decoding of what was encoded.
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(hashAlg);
        seq.addElement(issNameHash);
        seq.addElement(issPKHash);
        seq.addElement(serialNumber);
        seq.encode(tag, out);
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
            seqt.addElement(ASN1OctetString.TEMPLATE);
            seqt.addElement(ASN1Integer.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
            // All four elements are mandatory, so after a successful read positions 0 to 3 hold
            // the types registered in the Template constructor.
            final ASN1Sequence seq = getSequence(tag, in);

            final AlgorithmIdentifier hashAlg = (AlgorithmIdentifier) seq.elementAt(0);
            final ASN1OctetString issNameHash = (ASN1OctetString) seq.elementAt(1);
            final ASN1OctetString issPKHash = (ASN1OctetString) seq.elementAt(2);
            final ASN1Integer serialNumber = (ASN1Integer) seq.elementAt(3);

            // Goes through the value constructor, so the null checks apply to decoded input too.
            return new CertID(hashAlg, issNameHash, issPKHash, serialNumber);
        }
    }

    public static final ASN1Template TEMPLATE = new Template();

    @Override
    public String toString() {
        return new StringBuilder("CertID [hashAlg=").append(hashAlg).append(", issNameHash=").append(issNameHash)
                .append(", issPKHash=").append(issPKHash).append(", serialNumber=").append(serialNumber).append("]")
                .toString();
    }
}
