package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1BitString;
import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.crypto.CryptoConverter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.crypto.VerifyAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificates;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * The value for signature SHALL be computed on the hash of the DER encoding of
 * ResponseData.
 * <p/>
 * BasicOCSPResponse ::= SEQUENCE {
 * respData                ResponseData,
 * signatureAlgorithm      AlgorithmIdentifier,
 * signature               BIT STRING,
 * certs               [0] EXPLICIT Certificates OPTIONAL}
 * <p/>
 * The optional certs field shall be used to specify intermediate CA
 * certificates, that is, in the case where a CA has delegated
 * responsibility for generating status information responses to a
 * Trusted Responder. Indirect CA response validation bytes containing
 * just the CA's certificate or including a
 * sequence of certificates (if available) in addition to the CA's
 * certificate are possible. It is required that the certificate
 * for the CA responder which issues the final response is provided as the
 * first element in the set of certificates. The basic
 * responder verification procedure (see below), as follows, validates
 * the OCSP response with this certificate specified. If intermediate
 * CA certificates are included in the set of certificates, they may
 * be used in the verification of the responder certificate. The behavior
 * is undefined for responder certificates which do not directly
 * follow in the chain those intermediate certificates.
 */
public class BasicOCSPResponse extends AbstractASN1Sequence {

    /**
     * Field order matches the DER sequence; encode and the template both rely on respData,
     * signAlg, signature, then certs at positions 0 to 3.
     */
    private ResponseData respData;
    private AlgorithmIdentifier signAlg;
    private ASN1BitString signature;
    /**
     * Optional; null leaves the [0] EXPLICIT certs element out of the encoding, and the decoder
     * also sets null when the element is absent.
     */
    private Certificates certs;

    /**
     * Used by the decoder; takes an existing signature as is, so nothing here checks that it
     * matches respData or signAlg.
     */
    public BasicOCSPResponse(final ResponseData respData, final AlgorithmIdentifier signAlg,
                             final ASN1BitString signature) {
        super(BasicOCSPResponse.class);
        debug("respData = " +  respData + ", algId = " + signAlg + ", signature = " + signature);
        PKIXUtils.verifyNotNull(respData, signAlg, signature);
        this.respData = respData;
        this.signAlg = signAlg;
        this.signature = signature;
    }

    /**
     * Signs respData as it is now, so later changes to respData through setRespData leave a stale
     * signature that verify will reject.
     */
    public BasicOCSPResponse(final ResponseData respData, final SignatureAdapter adapter) throws CryptoException {
        super(BasicOCSPResponse.class);
        debug("respData = " +  respData + ", adapter = " + adapter);
        PKIXUtils.verifyNotNull(respData, adapter);
        this.respData = respData;

        // The algorithm comes from the adapter so that signAlg and the signature bytes always
        // describe the same scheme.
        signAlg = adapter.getSignatureAlgorithm();

        // The signature covers the encoding of ResponseData only, never the whole
        // BasicOCSPResponse.
        byte[] signatureBytes = adapter.sign(respData.encode());

        // The adapter's raw output is turned into a BIT STRING in a form that depends on the
        // algorithm, so the converter needs signAlg.
        this.signature = CryptoConverter.signBytes2BitString(signAlg, signatureBytes);
    }

    /**
     * Uses the adapter's algorithm rather than the stored signAlg to unpack the BIT STRING, so a
     * mismatched adapter gives false or an exception, not a match.
     */
    public boolean verify(final VerifyAdapter adapter) throws CryptoException, InvalidBERException {
        debug("adapter = " +  adapter);
        PKIXUtils.verifyNotNull(adapter);
        // Re-encodes respData instead of keeping the received bytes, so the check holds only while
        // that encoding reproduces the signed bytes exactly.
        return adapter.verify(respData.encode(), CryptoConverter.signBitString2Bytes(adapter.getSignatureAlgorithm(), signature));
    }

    // Getters and Setters
    public ResponseData getRespData() {
        return respData;
    }

    public void setRespData(final ResponseData respData) {
        debug("respData = " +  respData);
        PKIXUtils.verifyNotNull(respData);
        this.respData = respData;
    }

    public AlgorithmIdentifier getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(final AlgorithmIdentifier signAlg) {
        debug("signAlg = " +  signAlg);
        PKIXUtils.verifyNotNull(signAlg);
        this.signAlg = signAlg;
    }

    public ASN1BitString getSignature() {
        return signature;
    }

    public void setSignature(final ASN1BitString signature) {
        debug("signature = " +  signature);
        PKIXUtils.verifyNotNull(signature);
        this.signature = signature;
    }

    public Certificates getCerts() {
        return certs;
    }

    /**
     * Accepts null, which removes the optional certs element.
     */
    public void setCerts(final Certificates certs) {
        debug("certs = " +  certs);
        this.certs = certs;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(respData);
        seq.addElement(signAlg);
        seq.addElement(signature);
        // Tag [0]; the template decodes the same tag at position 3, so the two must change
        // together.
        seq.addOptionalExplicitElement(ASN1Tag.get(0), certs);
        seq.encode(tag, out);
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {
            seqt.addElement(ResponseData.TEMPLATE);
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addElement(ASN1BitString.TEMPLATE);
            seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), Certificates.TEMPLATE));
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence(tag, in);
            ResponseData respData = (ResponseData) seq.elementAt(0);
            AlgorithmIdentifier algId = (AlgorithmIdentifier) seq.elementAt(1);
            ASN1BitString signature = (ASN1BitString) seq.elementAt(2);
            // Null when the optional [0] element is missing from the input.
            ASN1Explicit certsExpl = (ASN1Explicit) seq.elementAt(3);

            BasicOCSPResponse response = new BasicOCSPResponse(respData, algId, signature);
            response.setCerts(certsExpl == null ? null : ((Certificates) certsExpl.getContent()));
            return response;
        }
    }

    public static final ASN1Template TEMPLATE = new Template();

    @Override
    public String toString() {
        return new StringBuilder("BasicOCSPResponse [respData=").append(respData).append(", signAlg=").append(signAlg)
                .append(", signature=").append(signature).append(", certs=").append(certs).append("]").toString();
    }
}
