/*
 * Represents CMS encrypted data as a version number, a nested EncryptedContentInfo and an optional
 * set of unprotected attributes. All three are fixed at construction, since the fields are final
 * and there are no setters. encode writes them as a sequence with the attributes under context tag
 * [1]. The nested template decodes the same layout and delegates the middle element to
 * EncryptedContentInfo's template; getInstance applies it to a byte array.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code EncryptedData} defines a content type that contains encrypted data.<br>
 * ASN.1 type: <code>
 * EncryptedData ::= SEQUENCE {<br>
 *     version CMSVersion, <br>
 *     encryptedContentInfo EncryptedContentInfo,<br>
 *     unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL
 * }
 * </code>
 */
public class EncryptedData extends AbstractASN1Sequence {

    private final ASN1Integer version;

    private final EncryptedContentInfo encryptedContentInfo;

    private final SetOfAttribute unprotectedAttrs;

    /**
     * One shared instance serves every object made with the single-argument constructor.
     */
    public static final ASN1Integer DEFAULT_VERSION = new ASN1Integer(0L);

    public static final ASN1Template TEMPLATE = new EncryptedDataTemplate();

    public EncryptedData(final ASN1Integer version,
                        final EncryptedContentInfo encryptedContentInfo,
                        final SetOfAttribute unprotectedAttrs) {
        super(EncryptedData.class);
        PKIXUtils.verifyNotNull(version, encryptedContentInfo);
        this.version = version;
        this.encryptedContentInfo = encryptedContentInfo;
        this.unprotectedAttrs = unprotectedAttrs;
    }

    /**
     * Uses version 0 and leaves unprotectedAttrs null, the marker for the absent OPTIONAL field.
     */
    public EncryptedData(final EncryptedContentInfo encryptedContentInfo) {
        this(DEFAULT_VERSION, encryptedContentInfo, null);
    }

    public ASN1Integer getVersion() {
        return this.version;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return this.encryptedContentInfo;
    }

    public SetOfAttribute getUnprotectedAttrs() {
        return this.unprotectedAttrs;
    }

    public static EncryptedData getInstance(final byte[] binData)
                                                    throws PKIXException {
        try {
            return (EncryptedData) (ASN1Util.decode(TEMPLATE, binData));
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    @Override
    public void encode(final ASN1Tag tag, final OutputStream out)
                                                    throws IOException {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(version);
        seq.addElement(encryptedContentInfo);
        // Tag [1] here and the tag in the template constructor are paired, so change both
        // together.
        seq.addOptionalElement(ASN1Tag.get(1L), unprotectedAttrs);
        seq.encode(tag, out);
    }

    private static final class EncryptedDataTemplate
                                    extends AbstractTemplateSequence {

        public EncryptedDataTemplate() {
            seqt.addElement(ASN1Integer.TEMPLATE);
            // Reusing EncryptedContentInfo.TEMPLATE makes decoding of the second element build a
            // full EncryptedContentInfo, which is why decode can cast it directly.
            seqt.addElement(EncryptedContentInfo.TEMPLATE);
            seqt.addOptionalElement(ASN1Tag.get(1L), SetOfAttribute.TEMPLATE);
        }

        @Override
        public final ASN1Value decode(final ASN1Tag asn1Tag,
                                final InputStream in)
                        throws InvalidBERException, IOException {
            ASN1Sequence seq = getSequence(asn1Tag, in);
            // The decoded sequence is expected to hold one slot per template element, three in
            // all, with slot 2 null when the attributes are absent.
            Assert.debugAssert(seq.size() == 3);

            // A null slot 2 passes straight to the constructor, which accepts null only for the
            // attributes.
            return new EncryptedData((ASN1Integer) seq.elementAt(0),
                    (EncryptedContentInfo) seq.elementAt(1),
                    (SetOfAttribute) (seq.elementAt(2)));

        }

    }
}
