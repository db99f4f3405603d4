/*
 * Holds the content type, the content-encryption algorithm and the optional encrypted bytes of a
 * CMS encrypted content block, and converts it to and from ASN.1. The constructor takes only the
 * two required fields, so encryptedContent starts null and is filled in through its setter. encode
 * writes the fields in order, with the encrypted bytes under context tag [0]. The nested template
 * reads them back by position, and getInstance applies that template to a byte array.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedContentInfo extends AbstractASN1Sequence {

    private ASN1ObjectIdentifier contentType;

    private AlgorithmIdentifier contentEncryptionAlgorithm;

    private ASN1OctetString encryptedContent;

    public static final ASN1Template TEMPLATE = new EncryptedContentInfoTemplate();

    public EncryptedContentInfo(final ASN1ObjectIdentifier contentType,
                                final AlgorithmIdentifier contentEncAlg) {
        super(EncryptedContentInfo.class);
        PKIXUtils.verifyNotNull(contentType, contentEncAlg);
        this.contentType = contentType;
        this.contentEncryptionAlgorithm = contentEncAlg;
    }

    public void setContentType(final ASN1ObjectIdentifier contentType) {
        PKIXUtils.verifyNotNull(contentType);
        this.contentType = contentType;
    }

    public void setContentEncryptionAlgorithm(final AlgorithmIdentifier
                                                            contentEncAlg) {
        PKIXUtils.verifyNotNull(contentEncAlg);
        this.contentEncryptionAlgorithm = contentEncAlg;
    }

    /**
     * There is no null check here. Null marks the OPTIONAL field as absent, and decode passes null
     * through this setter when the tag [0] element is missing.
     */
    public void setEncryptedContent(final ASN1OctetString encryptedContent) {
        this.encryptedContent = encryptedContent;
    }

    public ASN1ObjectIdentifier getContentType() {
        return this.contentType;
    }

    public AlgorithmIdentifier getContentEncryptionAlgorithm() {
        return this.contentEncryptionAlgorithm;
    }

    public ASN1OctetString getEncryptedContent() {
        return encryptedContent;
    }

    public static EncryptedContentInfo getInstance(final byte[] encoded)
                                                    throws PKIXException {
        try {
            return (EncryptedContentInfo) (ASN1Util.decode(TEMPLATE, encoded));
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    @Override
    public void encode(final ASN1Tag tag, final OutputStream out)
            throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(contentType);
        seq.addElement(contentEncryptionAlgorithm);
        // Tag [0] here is paired with the tag registered in the template constructor below, so
        // change both together.
        seq.addOptionalElement(ASN1Tag.get(0L), encryptedContent);
        seq.encode(tag, out);
    }

    private static final class EncryptedContentInfoTemplate
                                    extends AbstractTemplateSequence {

        public EncryptedContentInfoTemplate() {
            seqt.addElement(ASN1ObjectIdentifier.TEMPLATE);
            seqt.addElement(AlgorithmIdentifier.TEMPLATE);
            seqt.addOptionalElement((ASN1Tag.get(0L)),
                    new ASN1OctetString.Template());
        }

        @Override
        public final ASN1Value decode(final ASN1Tag asn1Tag,
                                      final InputStream in)
                throws IOException, InvalidBERException {
            ASN1Sequence seq = getSequence(asn1Tag, in);
            // The required fields go through the constructor's null check. The optional element is
            // applied afterwards through the setter, which accepts null.
            EncryptedContentInfo encCont = new EncryptedContentInfo(
                    (ASN1ObjectIdentifier) seq.elementAt(0),
                    (AlgorithmIdentifier) seq.elementAt(1));
            // The element is cast straight to ASN1OctetString, without unwrapping an ASN1Explicit
            // as EncapsulatedContentInfo's decode does. This matches encode, which adds it with
            // addOptionalElement rather than an explicit wrapper.
            encCont.setEncryptedContent((ASN1OctetString) seq.elementAt(2));
            return encCont;
        }

    }
}
