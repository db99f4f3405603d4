/*
 * Converts the OtherInfo structure between objects and BER. encode wraps each octet string in an
 * explicit tag and leaves out tag [0] when partyAInfo is null. The template declares the same
 * three slots in the same order, and decode unwraps the explicit tags by position. KeySpecificInfo
 * is encoded and decoded through its own class and TEMPLATE. getInstance turns InvalidBERException
 * into PKIXException.
 */
package com.melrinia.security.pkix.x9;

import com.melrinia.security.asn1.ASN1Explicit;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <pre>
 * OtherInfo ::= SEQUENCE {
 *      keyInfo      KeySpecificInfo,
 *      partyAInfo   [0] OCTET STRING OPTIONAL,
 *      suppPubInfo  [2] OCTET STRING 
 * }
 * </pre>
 */
public class OtherInfo extends AbstractASN1Sequence {
    private final KeySpecificInfo keyInfo;
    /**
     * A null value means the optional [0] element is absent. Neither keyInfo nor suppPubInfo can
     * be null because the constructor checks them.
     */
    private final ASN1OctetString partyAInfo;
    private final ASN1OctetString suppPubInfo;

    public static final ASN1Template TEMPLATE = new OtherInfoTemplate();

    public OtherInfo(KeySpecificInfo algorithm, ASN1OctetString partyAInfo, ASN1OctetString suppPubInfo) {
        super(OtherInfo.class);
        // Only keyInfo and suppPubInfo are required; partyAInfo may be null.
        PKIXUtils.verifyNotNull(algorithm, suppPubInfo);
        this.keyInfo = algorithm;
        this.partyAInfo = partyAInfo;
        this.suppPubInfo = suppPubInfo;
    }

    public KeySpecificInfo getKeyInfo() {
        return keyInfo;
    }

    public ASN1OctetString getPartyAInfo() {
        return partyAInfo;
    }

    public ASN1OctetString getSuppPubInfo() {
        return suppPubInfo;
    }

    public static OtherInfo getInstance(byte[] bytes) throws PKIXException {
        try {
            // Uses the same error mapping as KeySpecificInfo.getInstance.
            return (OtherInfo) ASN1Util.decode(TEMPLATE, bytes);
        } catch (InvalidBERException e) {
            throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.melrinia.security.asn1.ASN1Value#encode(com.melrinia.security.asn1.ASN1Tag,
     * java.io.OutputStream)
     */
    @Override
    public void encode(ASN1Tag asn1Tag, OutputStream os) throws IOException {
        ASN1Sequence sequence = new ASN1Sequence();

        // keyInfo is added untagged, so its own encode writes the inner SEQUENCE.
        sequence.addElement(keyInfo);
        //optional element
        sequence.addOptionalExplicitElement(ASN1Tag.get(0L), partyAInfo);
        // suppPubInfo is always wrapped in explicit tag [2]. The constructor rejects null here, so
        // this element is always present.
        sequence.addElement(new ASN1Explicit(ASN1Tag.get(2L), suppPubInfo));

        sequence.encode(asn1Tag, os);
    }

    private static final class OtherInfoTemplate
        extends AbstractASN1Sequence.AbstractTemplateSequence {

        public OtherInfoTemplate() {
            seqt.addElement(KeySpecificInfo.TEMPLATE);
            // Slot 1 is optional, and decode reads a null slot 1 as the [0] element being absent.
            seqt.addOptionalElement(ASN1Explicit.getTemplate(ASN1Tag.get(0L), ASN1OctetString.TEMPLATE));
            seqt.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(2L), ASN1OctetString.TEMPLATE));
        }

        /*
         * (non-Javadoc)
         * @see
         * com.melrinia.security.asn1.ASN1Template#decode(com.melrinia.security.asn1
         * .ASN1Tag, java.io.InputStream)
         */
        @Override
        public final ASN1Value decode(ASN1Tag asn1Tag, InputStream is)
                throws InvalidBERException, IOException {
            ASN1Sequence sequence = getSequence(asn1Tag, is);
            // Slot 1 is null when the optional [0] element is absent; otherwise getContent strips
            // the explicit wrapper to reach the OCTET STRING. For example, input holding only
            // keyInfo and [2] yields a null partyAInfo.
            ASN1OctetString partyAInfo = sequence.elementAt(1) == null ? null : (ASN1OctetString) ((ASN1Explicit)sequence.elementAt(1))
                    .getContent();
            // Slot 2 is required by the template, so it is unwrapped without a null check.
            ASN1OctetString suppPubInfo = (ASN1OctetString) ((ASN1Explicit)sequence.elementAt(2))
                    .getContent();
            // Going through the constructor reapplies the non-null check on keyInfo and
            // suppPubInfo to decoded data.
            return new OtherInfo((KeySpecificInfo) sequence.elementAt(0),
                    partyAInfo,suppPubInfo);
        }
    }
}
