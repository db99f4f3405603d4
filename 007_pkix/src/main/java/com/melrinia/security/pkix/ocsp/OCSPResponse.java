/*
 * Models the outer response envelope: a status code plus, for a successful response, the
 * explicitly tagged response bytes. The setters cross-check status and bytes so a SUCCESSFUL
 * status cannot be paired with missing bytes through them, which means bytes must be set before
 * the status is switched to SUCCESSFUL. Responses are loaded from a byte array or a file through
 * the Template, and decoding failures are wrapped in PKIXException or, for files, in IOException.
 */
package com.melrinia.security.pkix.ocsp;

import com.melrinia.security.asn1.ASN1Enumerated;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 * OCSPResponse ::= SEQUENCE {
 * responseStatus         OCSPResponseStatus,
 * responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 *
 * ResponseBytes ::=       SEQUENCE {
 * responseType   OBJECT IDENTIFIER,
 * response       OCTET STRING }
 * </pre>
 */
public class OCSPResponse extends AbstractASN1Sequence {

    private ResponseStatus status;
    private ResponseBytes bytes;

    public OCSPResponse(final ResponseStatus status) {
        super(OCSPResponse.class);
        debug("status = " +  status);
        PKIXUtils.verifyNotNull(status);
        this.status = status;
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(final ResponseStatus status) {
        debug("status = " +  status);
        PKIXUtils.verifyNotNull(status);
        // Checks the bytes already stored, so with bytes unset, switching to SUCCESSFUL throws
        // IllegalStateException; call setBytes first.
        if (status == ResponseStatus.SUCCESSFUL && bytes == null) {
            throw new IllegalStateException("SUCCESSFUL must contain response info");
        }
        this.status = status;
    }

    public ResponseBytes getBytes() {
        return bytes;
    }

    public void setBytes(final ResponseBytes bytes) {
        // Clearing the bytes is allowed for every status except SUCCESSFUL.
        if (status == ResponseStatus.SUCCESSFUL && bytes == null) {
            throw new IllegalStateException("SUCCESSFUL must contain response info");
        }
        this.bytes = bytes;
    }

    @Override
    public void encode(ASN1Tag tag, OutputStream out) throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(status.getEnum());
        // Bytes are written only for SUCCESSFUL; with any other status they are left out of the
        // encoding even if set.
        if (status == ResponseStatus.SUCCESSFUL) {
            // Wrapped under explicit tag [0], matching the optional explicit element the Template
            // expects at position 1.
            seq.addElement(new ASN1Explicit(ASN1Tag.get(0), bytes));
        }
        seq.encode(tag, out);
    }

    /**
     * Loads OCSP response from byte array
     */
    public static OCSPResponse getInstance(final byte[] bytes) throws PKIXException {
        try {
            return (OCSPResponse) ASN1Util.decode(TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /**
     * Loads OCSP response from file
     */
    public static OCSPResponse getInstance(final File file) throws IOException {
        try {
            // Reads the whole file and decodes it; a decoding failure surfaces as IOException with
            // the PKIXException as its cause.
            return OCSPResponse.getInstance(PKIXUtils.readFile(file));
        } catch (PKIXException e) {
            throw new IOException("Error reading OCSP response", e);
        }
    }

    private static final class Template extends AbstractTemplateSequence {

        public Template() {
            seqt.addElement(ASN1Enumerated.TEMPLATE);
            seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0), ResponseBytes.TEMPLATE));
        }

        @Override
        public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
            final ASN1Sequence seq = getSequence(tag, in);
            // The ENUMERATED element is converted through ResponseStatus.fromEnum before the
            // object is built.
            final ResponseStatus status = ResponseStatus.fromEnum((ASN1Enumerated) seq.elementAt(0));
            final ASN1Explicit bytesExpl = (ASN1Explicit) seq.elementAt(1);

            // The status is set before the bytes, so setBytes sees it: a SUCCESSFUL response
            // lacking the [0] element fails here with IllegalStateException rather than
            // InvalidBERException.
            final OCSPResponse response = new OCSPResponse(status);
            response.setBytes(bytesExpl == null ? null : (ResponseBytes) bytesExpl.getContent());
            return response;
        }
    }

    public static final ASN1Template TEMPLATE = new Template();

    @Override
    public String toString() {
        return new StringBuilder("OCSPResponse [status=").append(status).append(", bytes=").append(bytes).append("]").toString();
    }
}
