package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.log.LogKey;
import com.melrinia.security.pkix.log.LogParam;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * EncapsulatedContentInfo class represents the ASN.1 sequence for
 * EncapsulatedContentInfo definition<p/>
 *
 * ASN.1 type:<p/>
 * <code>
 * EncapsulatedContentInfo ::= SEQUENCE {<p/>
 *    eContentType ContentType,<p/>
 *    eContent [0] EXPLICIT OCTET STRING OPTIONAL }<p/>
 * ContentType ::= OBJECT IDENTIFIER<p/>
 * </code>
 */
public class EncapsulatedContentInfo extends AbstractASN1Sequence {

    private ASN1ObjectIdentifier contentType;

    private ASN1OctetString content;

    /**
     * Must be declared after the template class can be loaded; it is shared by getInstance and by
     * templates of enclosing types.
     */
    public static final ASN1Template TEMPLATE = new EncapsulatedContentInfoTemplate();

    /**
     * Constructs a new EncapsulatedContentInfo object using the type of
     * content as initializer.
     * @param contentType type of content
     * @exception NullPointerException if the parameter
     *             {@code contentType} is {@code null}.
     */
    public EncapsulatedContentInfo(final ASN1ObjectIdentifier contentType) {
        super(EncapsulatedContentInfo.class);
        // contentType.toString() runs before the null check, so a null argument throws
        // NullPointerException from here rather than from verifyNotNull.
        debug((new LogParam(LogKey.OID, contentType.toString())).toString());
        PKIXUtils.verifyNotNull(contentType);
        this.contentType = contentType;
    }

    /**
     * Returns the type of content.
     * @return the type of content.
     */
    public ASN1ObjectIdentifier getContentType() {
        return contentType;
    }

    /**
     * Sets content type.
     * @param contentType type of content.
     * @exception NullPointerException if the parameter
     *             {@code contentType} is {@code null}.
     */
    public void setContentType(final ASN1ObjectIdentifier contentType) {
        // Same order as in the constructor: a null argument fails at toString before verifyNotNull
        // runs.
        debug((new LogParam(LogKey.OID, contentType.toString())).toString());
        PKIXUtils.verifyNotNull(contentType);
        this.contentType = contentType;
    }

    /**
     * Returns content.
     * @return content.
     */
    public ASN1OctetString getContent() {
        return content;
    }

    /**
     * Sets content. The value of type {@code com.melrinia.security.asn1.ASN1OctetString}
     * is used directly as encapsulated content.
     * @param content content
     */
    public void setContent(final ASN1OctetString content) {
        // Null is accepted and means detached content; hasContent then returns false and encode
        // omits the [0] field.
        debug((new LogParam(LogKey.CONTENT, content)).toString());
        this.content = content;
    }

    /**
     * Sets content. The content is {@code ASN1Value} object which is encoded
     * and set to EncapsulatedContentInfo as the content of type
     * {@code ASN1OctetString}.
     * @param content content
     * @see com.melrinia.security.asn1.ASN1Value
     */
    public void setContent(final ASN1Value content) {
        debug((new LogParam(LogKey.CONTENT, content)).toString());
        // The value is DER-encoded now, so later changes to content do not reach this object; a
        // null argument throws.
        this.content = new ASN1OctetString(content.encode());
    }

    /**
     * Checks if the EncapsulatedContentInfo has enclosed content.
     * @return true if EncapsulatedContentInfo has enclosed content
     * and false otherwise
     */
    public boolean hasContent() {
        if (content != null)
            return true;
        else
            return false;
    }

    public static EncapsulatedContentInfo getInstance(final byte[]
                                                              encapsulated)
                                                    throws PKIXException {
        try {
            return (EncapsulatedContentInfo)(
                    ASN1Util.decode(TEMPLATE, encapsulated));
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    @Override
    public void encode(final ASN1Tag tag, final OutputStream out)
                                                        throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(contentType);
        // Written as [0] EXPLICIT only when content is non-null; otherwise the field is left out
        // of the sequence.
        seq.addOptionalExplicitElement(ASN1Tag.get(0L), content);
        seq.encode(tag, out);
    }

    private static final class EncapsulatedContentInfoTemplate
                                    extends AbstractTemplateSequence {

        public EncapsulatedContentInfoTemplate() {
            seqt.addElement(new ASN1ObjectIdentifier.Template());
            // The optional field is wrapped as [0] EXPLICIT around an OCTET STRING, matching
            // encode.
            seqt.addOptionalElement(new ASN1Explicit.Template(
                    ASN1Tag.get(0L), new ASN1OctetString.Template()));
        }

        @Override
        public final ASN1Value decode(final ASN1Tag asn1Tag,
                                final InputStream in)
                        throws InvalidBERException, IOException {
            ASN1Sequence seq = getSequence(asn1Tag, in);
            ASN1ObjectIdentifier contentType =
                    (ASN1ObjectIdentifier) seq.elementAt(0);
            // A missing optional field decodes as null and is passed through as absent content;
            // otherwise the explicit wrapper is removed.
            ASN1OctetString content =
                    seq.elementAt(1) == null ? null :
                        (ASN1OctetString)((ASN1Explicit) seq.elementAt(1))
                                                            .getContent();
            EncapsulatedContentInfo ret =
                    new EncapsulatedContentInfo(contentType);
            ret.setContent(content);
            return ret;
        }

    }

}
